/*
 * Bundles one upload batch for ResourceUploader: the content and record it belongs to, the local
 * files to send, and the listener to notify when the batch finishes. The uploader reads only the
 * record's container id, the path list and the listener.
 */
package com.seltetro.patient.recordlist.upload;

import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.content.BasicContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceEntity<Content extends BasicContent, Record extends BasicRecord> {
    private Content content;
    private Record record;
    /**
     * Null until the first addPath or setPathList. ResourceUploader treats a null list and an
     * empty one alike, as a batch that completes at once with success.
     */
    private List<File> pathList;
    private ResourceUploader.onUploadListener onUploadListener;

    public ResourceUploader.onUploadListener getOnUploadListener() {
        return onUploadListener;
    }

    public List<File> getPathList() {
        return pathList;
    }

    public ResourceEntity(Content content, Record record, ResourceUploader.onUploadListener onUploadListener) {
        // The record must be non-null, since its container id goes into the diagnostic event.
        ResourceUploader.track("step2 ResourceEntity in", "成功", "patientid=" + record.getContainerId());
        this.content = content;
        this.record = record;
        this.onUploadListener = onUploadListener;
    }

    public Content getContent() {
        return content;
    }

    public ResourceEntity setContent(Content content) {
        this.content = content;
        return this;
    }

    public Record getRecord() {
        return record;
    }

    public ResourceEntity setRecord(Record record) {
        this.record = record;
        return this;
    }

    public ResourceEntity setPathList(List<File> pathList) {
        this.pathList = pathList;
        return ResourceEntity.this;
    }

    public ResourceEntity addPath(String path) {
        return addPath(new File(path));
    }

    public ResourceEntity addPath(File path) {
        // Created lazily, so an entity given no files keeps a null list.
        if (this.pathList == null) {
            this.pathList = new ArrayList<>();
        }
        this.pathList.add(path);
        return ResourceEntity.this;
    }

    @Override
    public String toString() {
        return "ResourceEntity{" +
                "content=" + content +
                ", record=" + record +
                ", pathList=" + pathList +
                ", onUploadListener=" + onUploadListener +
                '}';
    }
}
