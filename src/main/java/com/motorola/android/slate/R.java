package com.motorola.android.slate;

public final class R {
     public static final class xml {
        public static final int device_filter = 0x7f020000;     
    }
    public static final class attr {
    }
}
