/*
 * Declares no fields, so a serialized instance carries only its class identity.
 */
package com.bn.nook.model;

import java.io.Serializable;

/**
 * A contact handed to the contacts app's picker and viewer as the "contact_infos" intent extra.
 */
public class ContactData implements Serializable {
    private static final long serialVersionUID = 1L;
}
