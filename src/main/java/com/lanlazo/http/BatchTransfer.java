/*
 * Queues transfer requests instead of running them: upload adds a ranged Entry that carries the
 * end position and modification time, and download adds an unranged one with only an offset. A
 * subclass's runTasks then works through the whole list. execute clears the list afterwards
 * whether runTasks returned or threw, so each batch starts empty.
 */
package com.lanlazo.http;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class BatchTransfer extends AbstractTransfer {
    /**
     * ranged tells the two constructors apart; end and modifiedTime stay zero when it is false.
     */
    protected final class Entry {
        URL url;
        Uri uri;
        long offset;
        boolean ranged = false;
        long end;
        long modifiedTime;

        public Entry(URL url, Uri uri, long offset) {
            this.url = url;
            this.uri = uri;
            this.offset = offset;
        }

        public Entry(URL url, Uri uri, long offset, long end, long modifiedTime) {
            this.ranged = true;
            this.url = url;
            this.uri = uri;
            this.offset = offset;
            this.end = end;
            this.modifiedTime = modifiedTime;
        }
    }

    protected final List<Entry> entries = new ArrayList<>();

    protected abstract void runTasks(int threadCount) throws IOException;

    public BatchTransfer(Context context) {
        super(context);
    }

    @Override
    public final void upload(Uri localUri, long startPos, long endPos, long modifiedtime, URL remoteUrl) {
        entries.add(new Entry(remoteUrl, localUri, startPos, endPos, modifiedtime));
    }

    @Override
    public final void download(URL url, Uri uri, long offset) {
        entries.add(new Entry(url, uri, offset));
    }

    public final void execute(int threadCount) throws IOException {
        try {
            runTasks(threadCount);
        } finally {
            // Takes the list's own monitor, which LocalHttpServer's request handlers also hold
            // while they search the entries.
            synchronized (entries) {
                entries.clear();
            }
        }
    }
}
