/*
 * Holds a file's name, path and size; all three are strings, so the size keeps whatever format the
 * setter was given.
 */
package com.belrolin.mvp.model;

public class FuguFileDetails {
    private String fileName;
    private String filePath;
    private String fileSize;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
}
