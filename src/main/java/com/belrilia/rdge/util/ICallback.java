/*
 * Single-method callback that takes one typed parameter.
 */
package com.belrilia.rdge.util;

public interface ICallback<Param> {

    public void callback( final Param p );

}
