/*
 * Holds the package-qualified C2D_MESSAGE permission name as a compile-time constant.
 */
package jp.co.evmeto.maoujou4;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
            "jp.co.evmeto.maoujou4.permission.C2D_MESSAGE";
    }
}
