package com.gallavik.toolbox.spirtechmodule.utils.security.mefiance;

public interface MefianceDetector {

    boolean detectDebugConfiguration();

    boolean detectEmulator();

    boolean detectRoot();

    boolean detectUnusualDevice();
}
