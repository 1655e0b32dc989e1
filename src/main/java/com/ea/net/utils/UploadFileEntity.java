package com.ea.net.utils;

import java.util.List;

/**
 * Answer of the file upload service: the ids of the stored files and one result per file.
 */
public class UploadFileEntity {

    private List<String> ids;

    private List<UploadResultListEntity> uploadResultList;

    public List<String> getIds() {
        return ids;
    }

    public List<UploadResultListEntity> getUploadResultList() {
        return uploadResultList;
    }

    /**
     * Result for one uploaded file; isSuccess is "0" when it was stored.
     */
    public static class UploadResultListEntity {

        private String origialFileName;

        private String isSuccess;

        private String fullFilePath;

        public String getOrigialFileName() {
            return origialFileName;
        }

        public String getIsSuccess() {
            return isSuccess;
        }

        public String getFullFilePath() {
            return fullFilePath;
        }
    }
}
