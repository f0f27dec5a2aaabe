package com.obleren.xsltrtclib.tic.core;

import com.tencent.teduboard.TEduBoardController;

/**
 * What joinClassroom needs: the classroom (IM group and board) id, the whiteboard's callback and
 * its start parameters.
 */
public class TICClassroomOption {
    public int classId;
    public TEduBoardController.TEduBoardCallback boardCallback;
    public TEduBoardController.TEduBoardInitParam boardInitPara;
}
