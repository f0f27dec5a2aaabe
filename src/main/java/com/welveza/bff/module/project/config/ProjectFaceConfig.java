package com.welveza.bff.module.project.config;

/**
 * Whether a project asks for face verification.
 */
public class ProjectFaceConfig {
    private boolean enableFaceVerification;

    public boolean isEnableFaceVerification() {
        return enableFaceVerification;
    }
}
