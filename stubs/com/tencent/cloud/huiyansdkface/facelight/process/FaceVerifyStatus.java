// Stand-in for the verification-mode holder of Tencent Cloud's face-verification SDK (plain).
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { REFLECTION, ACT, NUM, GRADE }
}
