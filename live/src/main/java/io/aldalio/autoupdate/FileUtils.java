/*
 * Filesystem steps for installing an update: deleting trees, unzipping an archive, copying a
 * folder's contents and moving a file. The deletes swallow failures, while unzip, copy and move
 * throw IOException. Unzip and copy overwrite existing files, so running them again over the same
 * folders replaces files rather than failing.
 */
package io.aldalio.autoupdate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File moves for installing downloaded JS code.
 */
public class FileUtils {

    public static boolean fileAtPathExists(String filePath) {
        return new File(filePath).exists();
    }

    public static void deleteDirectoryAtPath(String directoryPath) {
        deleteFileOrFolderSilently(new File(directoryPath));
    }

    public static void deleteFileAtPathSilently(String path) {
        deleteFileOrFolderSilently(new File(path));
    }

    /**
     * Children go first because delete fails on a non-empty directory. listFiles returns null for
     * a plain file or a missing path, so the same method also deletes single files, and it ignores
     * delete's false result.
     */
    public static void deleteFileOrFolderSilently(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolderSilently(child);
            }
        }
        file.delete();
    }

    public static void unzipFile(File zipFile, String destination) throws IOException {
        File destinationFolder = new File(destination);
        try (ZipInputStream zipStream = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                File file = new File(destinationFolder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created for every file because an archive need not list a
                    // directory entry before its files.
                    file.getParentFile().mkdirs();
                    // Copies only the current entry, since getNextEntry positions the zip stream
                    // at its start.
                    Files.copy(zipStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void copyDirectoryContents(String sourceDirectoryPath, String destinationDirectoryPath) throws IOException {
        File destination = new File(destinationDirectoryPath);
        destination.mkdirs();
        // A missing or unreadable source gives null and copies nothing, but the destination folder
        // has already been created.
        File[] children = new File(sourceDirectoryPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(destination, child.getName());
            if (child.isDirectory()) {
                copyDirectoryContents(child.getPath(), target.getPath());
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static void moveFile(File fileToMove, String newFolderPath, String newFileName) throws IOException {
        File newFolder = new File(newFolderPath);
        newFolder.mkdirs();
        File newFile = new File(newFolder, newFileName);
        // The existing target is removed first because renameTo can fail when the target exists;
        // delete's result is ignored, and only renameTo's failure is thrown.
        newFile.delete();
        if (!fileToMove.renameTo(newFile)) {
            throw new IOException("Unable to move " + fileToMove + " to " + newFile);
        }
    }
}
