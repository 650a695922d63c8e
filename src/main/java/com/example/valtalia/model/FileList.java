/*
 * Mutable pair of a path and its FileItem list. path starts null, and files starts as an empty
 * list.
 */
package com.example.valtalia.model;

import java.util.ArrayList;
import java.util.List;

public class FileList {

    public String path = null;
    public List<FileItem> files = new ArrayList<>();
}
