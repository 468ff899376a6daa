package com.linearlistview;

public final class Manifest {
    public static final class permission {
        /**
         * The name is scoped to the co.quarevio.imc package, not this library's package.
         */
        public static final String MAPS_RECEIVE="co.quarevio.imc.permission.MAPS_RECEIVE";
    }
}
