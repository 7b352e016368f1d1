package com.bn.nook.platform;

/**
 * The listener a platform implementation registers for storage (SD card, USB mass storage) events.
 * The project names it only as the type of registerStorageEventListener; it declares no callbacks.
 */
public interface PlatformStorageEventListenerProxy {
}
