// Stand-in for the callback of Tencent's TBS file-reader engine (com.tencent.tbs.reader). Plain.
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
    void onCallBackAction(Integer actionType, Object args, Object result);
}
