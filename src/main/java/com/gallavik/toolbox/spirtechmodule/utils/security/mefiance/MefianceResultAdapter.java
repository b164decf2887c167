/*
 * Exposes a MefianceDetector's checks through the MefianceResult interface, forwarding each query
 * straight to the matching detect method.
 */
package com.gallavik.toolbox.spirtechmodule.utils.security.mefiance;

/*package-private*/
class MefianceResultAdapter implements MefianceResult {

    /**
     * Nothing is cached, so every query reruns the detector's check.
     */
    final MefianceDetector detector;

    MefianceResultAdapter(MefianceDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean smellsLikeDebugConfiguration() {
        return detector.detectDebugConfiguration();
    }

    @Override
    public boolean smellsLikeEmulator() {
        return detector.detectEmulator();
    }

    @Override
    public boolean smellsLikeRoot() {
        return detector.detectRoot();
    }

    @Override
    public boolean smellsLikeUnusualDevice() {
        return detector.detectUnusualDevice();
    }
}
