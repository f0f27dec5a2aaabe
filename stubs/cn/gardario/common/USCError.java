// Stand-in for the error value of the USC speech-recognition SDK (cn.gardario.common). Plain.
package cn.gardario.common;

public class USCError {
    public final int code;
    public final String msg;

    public USCError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
