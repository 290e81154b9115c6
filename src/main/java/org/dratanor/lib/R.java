package org.dratanor.lib;

public final class R {
    private R() {}
    
    public static final class xml {
        private xml() {}
        
        public static int device_filter = 2132017154;
    }
}
