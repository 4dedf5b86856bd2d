// Stand-in for Huawei AGConnect (com.huawei.agconnect), which no public registry serves.
package com.huawei.agconnect.datastore.annotation;

/** Names the default value protection of a stored preference; the stand-in stores values plainly. */
public final class DefaultCrypto {
}
