/*
 * Permission name constants, grouped in a nested permission class the way an Android Manifest
 * class is laid out.
 */
package com.privomex.jiuzhou.m.dkm.mubao;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.fsl.mrxxj.d.permission.MIPUSH_RECEIVE";

        public static final String SEND_PERMISSION = "com.fsl.mrxxj.d.gdt.qq.SEND_PERMISSION";
        public static final String RECEIVE_PERMISSION = "com.fsl.mrxxj.d.gdt.qq.RECEIVE_PERMISSION";
    }
}
