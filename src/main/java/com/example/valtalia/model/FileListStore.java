/*
 * Accumulates file listings that arrive in batches. appendFiles starts a new list when the batch
 * number is zero or less and appends otherwise, while getPath and snapshot give callers copies
 * they can read without holding the lock. All three methods lock on the store.
 */
package com.example.valtalia.model;

public class FileListStore {
    public static  FileListStore instance = new FileListStore();

    public static FileListStore getInstance(){
        return  instance;
    }

    FileList fileList = new FileList();

    /**
     * items must hold at least cnt entries, and a cnt of zero or less adds nothing. For example,
     * startSN 0 with 3 items gives a list of 3, then startSN 3 with 2 items gives 5 and leaves the
     * path unchanged. It always returns 0.
     */
    public int appendFiles(String path, short startSN, short cnt, FileItem[] items){
        synchronized (this){
            if(startSN<=0){
                //Clear cached list
                fileList.files.clear();
                fileList.path = path;
            }

            for (int i=0; i<cnt; i++) {
                // Each new item shares beginTime, endTime and extraValues with its source, so
                // later changes to those objects show through.
                FileItem fileItem = new FileItem();

                FileItem src = items[i];
                fileItem.beginTime = src.beginTime;
                fileItem.endTime = src.endTime;
                fileItem.fileSize = src.fileSize;
                fileItem.fileName = src.fileName;
                fileItem.extraValues = src.extraValues;

                fileList.files.add(fileItem);
            }
        }

        return  0;
    }

    public String getPath() {
        synchronized (this) {
            // Returns a separate String for the path, or null if no batch has set one yet.
            return (fileList.path == null? null:new String(fileList.path));
        }
    }

    /**
     * The list and its items are new, but the FileTime and extraValues objects are shared with the
     * stored items.
     */
    public FileList snapshot(){
        FileList result = new FileList();
        synchronized (this){
            result.path = this.fileList.path;
            for (int i = 0; i<this.fileList.files.size(); i++) {
                FileItem item = this.fileList.files.get(i);

                FileItem copy = new FileItem();
                copy.beginTime = item.beginTime;
                copy.endTime = item.endTime;
                copy.fileSize = item.fileSize;
                copy.fileName = item.fileName;
                copy.extraValues = item.extraValues;

                result.files.add(copy);
            }
        }
        return  result;
    }

}
