package com.symetor.pboc;

/** Listener a caller registers on a PBOC session. */
public interface PBOC_Listener {
}
