// The codec interface that writes an event to a file and reads it back.
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class FileReaders {

    private FileReaders() {
    }

    public interface FileReader {
        Event readFile(File inputFile);

        void write(Event event, OutputStream outputStream) throws IOException;
    }
}
