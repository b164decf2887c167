package com.gallavik.toolbox.spirtechmodule.utils.security.mefiance;

public interface MefianceResult {

    boolean smellsLikeDebugConfiguration();

    boolean smellsLikeEmulator();

    boolean smellsLikeRoot();

    boolean smellsLikeUnusualDevice();
}
