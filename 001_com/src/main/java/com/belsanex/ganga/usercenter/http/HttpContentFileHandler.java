/*
 * Downloads an HTTP response body into a file, with optional resume across attempts and optional
 * decompression. prepareContent must run before the connection sends its request: it checks for a
 * partly written companion file and a saved info file, and on a match adds the range request
 * properties. handleContent then reads the response code and headers, checks that a partial
 * response fits the saved state, picks a raw or decompressing stream, copies it into the file and
 * moves the finished data into place. A small nested record, written to and read from the info
 * file, holds the URL, total size and validators that must match before a resume is trusted.
 * Progress is kept in currentFileSize and totalFileSize.
 */
package com.belsanex.ganga.usercenter.http;

import com.belsanex.ganga.usercenter.utils.ByteArrayHelper;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.StreamHelper;
import com.belsanex.ganga.usercenter.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class HttpContentFileHandler extends AbstractHttpContentHandler {

    /**
     * totalFileSize starts at -1, which getTotalSize reports until a response gives a size.
     */
    public HttpContentFileHandler(File destFile) {
        totalFileSize = -1L;
        this.targetFile = destFile;
    }

    public void prepareContent(HttpURLConnection connection,
            DownloadTaskDefinition taskDef, URL url) throws Exception {
        this.url = url.toString();
        // Decompression defaults to on and resume to off when the parameters are absent or of
        // another type.
        decompress = taskDef.getParameter(DownloadTaskDefinition.PARAM_DECOMPRESS, Boolean.valueOf(true)).booleanValue();
        incompleteDataSuffix = taskDef.getParameter(DownloadTaskDefinition.PARAM_INCOMPLETE_DATA_SUFFIX, "");
        // Data is written first to the target path plus the suffix; the target itself is replaced
        // only after a complete copy.
        targetIncompleteFile = new File(targetFile.getAbsolutePath() + incompleteDataSuffix);
        mayResume = taskDef.getParameter(DownloadTaskDefinition.PARAM_RESUME, Boolean.valueOf(false)).booleanValue();
        infoSuffix = taskDef.getParameter(DownloadTaskDefinition.PARAM_RESUME_INFO_SUFFIX, "");
        targetIncompleteInfoFile = new File(targetFile.getAbsoluteFile() + infoSuffix);
        // Without an existing partial file, nothing is requested beyond the plain download and
        // needResume stays false.
        if(targetIncompleteFile.exists())
        {
            if(!targetIncompleteFile.isFile())
                throw new IOException("");
            currentFileSize = targetIncompleteFile.length();
            // An empty partial file or an enabled resume leads to loading the saved info; a
            // non-empty file without resume permission is simply deleted below.
            if(currentFileSize == 0L || mayResume)
            {
                incompleteFileInfo = new IncompleteFileInfo();
                // Resume is allowed only if the info file loads, was saved for this same URL and
                // holds at least one validator; the ETag is preferred over the last-modified
                // value.
                if(incompleteFileInfo.load() && incompleteFileInfo.originalURL.equals(url.toString()) && (incompleteFileInfo.ETagValid || incompleteFileInfo.lastModifiedValid))
                {
                    // ask the server for the remaining bytes only
                    needResume = true;
                    // Request properties must be set before HttpURLConnection connects, which is
                    // why this runs in prepareContent and not in handleContent.
                    connection.setRequestProperty(IF_RANGE, incompleteFileInfo.ETagValid ? incompleteFileInfo.ETag : incompleteFileInfo.lastModified);
                    // The range starts at the bytes already on disk and is left open; for example,
                    // 4096 stored bytes ask for everything from offset 4096 on.
                    connection.setRequestProperty(RANGE, BYTES_ASSIGN + currentFileSize + "-");
                } else
                {
                    incompleteFileInfo = null;
                }
            }
            if(!needResume)
                targetIncompleteFile.delete();
        }
    }

    public boolean isIdentifyContent(String contentEncoding) {
        // True for a null encoding or any encoding other than the three compressed names, that is,
        // when the body bytes are the file bytes themselves.
        return contentEncoding == null || !contentEncoding.equals(GZIP) && !contentEncoding.equals(DEFLATE) && !contentEncoding.equals(COMPRESS);
    }

    public static long parseLengthInContentRange(String contentRange) {
        long contentLen = -1L;
        if(contentRange != null)
        {
            contentRange = contentRange.trim().toLowerCase(Locale.ENGLISH);
            if(contentRange.startsWith(BYTES_SPACE))
            {
                int p = contentRange.indexOf("/");
                if(p >= 0 && p != -1 + contentRange.length())
                {
                    String lengthStr = contentRange.substring(p + 1).trim();
                    if(lengthStr.length() != 0)
                    {
                        try
                        {
                            contentLen = Long.parseLong(lengthStr);
                        }
                        catch(Exception exception) { }
                    }
                }
            }
        }
        return contentLen;
    }

    public void handleContent(HttpURLConnection connection) throws Exception {
        FileOutputStream dest = null;
        InputStream gzipIns = null;
        try
        {
            int responseCode = connection.getResponseCode();
            String contentEncoding = connection.getContentEncoding();
            long contentLength = connection.getContentLength();
            String eTag = connection.getHeaderField(ETAG);
            String contentType = connection.getHeaderField(CONTENT_TYPE);
            String lastModified = connection.getHeaderField(LAST_MODIFIED);
            boolean needRename = true;
            // A partial response is handled in two ways: appended to the finished target file when
            // no resume was requested, or appended to the partial file after verification when it
            // was.
            if(responseCode == HttpURLConnection.HTTP_PARTIAL)
            {
                if(!needResume)
                {
                    // partial content appended directly to the existing target file
                    if(!targetFile.exists() || !targetFile.isFile())
                        throw new IOException("");
                    // Opened in append mode, with needRename off, so the data lands directly in
                    // the target and no rename follows.
                    dest = new FileOutputStream(targetFile, true);
                    needRename = false;
                    currentFileSize = targetFile.length();
                } else
                {
                    boolean verify = true;
                    long contentLengthAtRangeHeader = parseLengthInContentRange(connection.getHeaderField(CONTENT_RANGE));
                    // For a resume to be accepted the body must be uncompressed, its length known
                    // and no larger than the missing bytes, and the range total must equal the
                    // saved size; for example, saved size 1000 with 400 on disk accepts a body of
                    // up to 600 bytes with a total of 1000.
                    if(isIdentifyContent(contentEncoding) && contentLength >= 0L && contentLength <= incompleteFileInfo.fileSize - targetIncompleteFile.length() && contentLengthAtRangeHeader == incompleteFileInfo.fileSize)
                    {
                        // A validator counts against the resume only if both the response and the
                        // saved info carry it and the two differ.
                        if(eTag != null && incompleteFileInfo.ETagValid && !eTag.equals(incompleteFileInfo.ETag) || contentType != null && incompleteFileInfo.contentTypeValid && !contentType.equals(incompleteFileInfo.contentType))
                            verify = false;
                    } else
                    {
                        verify = false;
                    }
                    if(!verify)
                    {
                        // Both the partial data and its info are deleted before throwing, so the
                        // next attempt starts from scratch instead of retrying a mismatched
                        // resume.
                        targetIncompleteInfoFile.delete();
                        targetIncompleteFile.delete();
                        throw new IOException("");
                    }
                    totalFileSize = contentLengthAtRangeHeader;
                    dest = new FileOutputStream(targetIncompleteFile, true);
                    currentFileSize = targetIncompleteFile.length();
                }
            } else if(responseCode == HttpURLConnection.HTTP_OK)
            {
                // A full response to a range request means the server sent the whole file, so any
                // resume state and partial files are discarded.
                if(needResume)
                {
                    needResume = false;
                    incompleteFileInfo = null;
                    targetIncompleteFile.delete();
                    targetIncompleteInfoFile.delete();
                }
                // Resume info is saved only when resume is enabled, the stored bytes will match
                // the body, the length is positive and at least one validator is present.
                if(mayResume && (isIdentifyContent(contentEncoding) || !decompress) && contentLength > 0L && (lastModified != null && lastModified.length() > 0 || eTag != null && eTag.length() > 0))
                {
                    incompleteFileInfo = new IncompleteFileInfo();
                    incompleteFileInfo.originalURL = url;
                    incompleteFileInfo.contentTypeValid = contentType != null && contentType.length() > 0;
                    incompleteFileInfo.contentType = contentType;
                    incompleteFileInfo.lastModifiedValid = lastModified != null && lastModified.length() > 0;
                    incompleteFileInfo.lastModified = lastModified;
                    incompleteFileInfo.ETagValid = eTag != null && eTag.length() > 0;
                    incompleteFileInfo.ETag = eTag;
                    incompleteFileInfo.fileSize = contentLength;
                    incompleteFileInfo.save();
                }
                // Opened without append, so the partial file is truncated and filled from offset
                // 0.
                dest = new FileOutputStream(targetIncompleteFile);
                currentFileSize = 0L;
                totalFileSize = contentLength;
            }
            InputStream fromIns = connection.getInputStream();
            // When the connection already returns a decompressing stream, it is used as is and not
            // wrapped a second time.
            if(!(fromIns instanceof GZIPInputStream) && !fromIns.getClass().getName().equals(java_util_zip_DeflaterInputStream))
            {
                if(contentEncoding != null && decompress)
                {
                    contentEncoding = contentEncoding.trim().toLowerCase(Locale.ENGLISH);
                    if(contentEncoding.equals(GZIP))
                    {
                        gzipIns = new GZIPInputStream(fromIns);
                    } else if(contentEncoding.equals(DEFLATE))
                    {
                        try
                        {
                            // Loaded by reflection using the name held in the constant, so a
                            // missing class becomes an IOException rather than a link error.
                            Class deflaterInputStreamClass = Class.forName(java_util_zip_DeflaterInputStream);
                            Constructor constructor = deflaterInputStreamClass.getConstructor(new Class[] {
                                InputStream.class
                            });
                            gzipIns = (InputStream)constructor.newInstance(new Object[] {
                                fromIns
                            });
                        }
                        catch(Exception exception)
                        {
                            throw new IOException("");
                        }
                    } else if(contentEncoding.equals(COMPRESS))
                    {
                        throw new IOException("");
                    }
                }
            } else
            {
                // the connection already decompresses the stream
                gzipIns = fromIns;
            }
            // A known length with no decompression passes contentLength to the copy; otherwise the
            // decoded size is unknown, so totalFileSize is reset to -1 and the stream is read to
            // its end.
            if(contentLength >= 0L && gzipIns == null)
            {
                StreamHelper.dumpStreamToStream(fromIns, contentLength, dest, StreamHelper.DEFAULT_BUFFER_SIZE, new StreamHelper.SizeUpdater() {

                    public void updateSize(long delta) {
                        // Each copied chunk increases currentFileSize, which getCurrentSize
                        // reports.
                        currentFileSize += delta;
                    }
                });
            } else
            {
                totalFileSize = -1L;
                if(gzipIns == null)
                    gzipIns = fromIns;
                StreamHelper.dumpStreamToStream(gzipIns, dest, StreamHelper.DEFAULT_BUFFER_SIZE, new StreamHelper.SizeUpdater() {

                    public void updateSize(long delta) {
                        currentFileSize += delta;
                    }
                });
            }
            // The output is closed before the rename so that all written bytes are in the partial
            // file when it is moved.
            dest.close();
            dest = null;
            if(needRename)
            {
                // The old target is deleted first because File.renameTo may fail when the
                // destination already exists.
                targetFile.delete();
                targetIncompleteFile.renameTo(targetFile);
            }
            // The info file is removed only after a complete copy; on the failure path below it
            // and the partial data remain for a later resume.
            targetIncompleteInfoFile.delete();
        }
        catch(Throwable t)
        {
            if(dest != null)
                try
                {
                    dest.close();
                }
                catch(Exception e) { }
            if(gzipIns != null)
                try
                {
                    gzipIns.close();
                }
                catch(Exception e) { }
            // Streams are closed quietly and the original throwable is rethrown unchanged.
            throw t;
        }
        if(gzipIns != null)
            try
            {
                gzipIns.close();
            }
            catch(Exception e) { }
    }

    public long getTotalSize() {
        return totalFileSize;
    }

    public long getCurrentSize() {
        return currentFileSize;
    }

    private static final String MAGIC = Utils.bytesToString(new byte[] {});
    private long totalFileSize;
    private long currentFileSize;
    private String incompleteDataSuffix;
    private boolean mayResume;
    private boolean decompress;
    private String url;
    private String infoSuffix;
    private File targetFile;
    private File targetIncompleteFile;
    private File targetIncompleteInfoFile;
    private boolean needResume;
    private IncompleteFileInfo incompleteFileInfo;

    /**
     * Fields are public and written directly by handleContent before save; load fills them from
     * targetIncompleteInfoFile of the enclosing handler.
     */
    class IncompleteFileInfo {

        public void save() {
            File infoFile = targetIncompleteInfoFile;
            try
            {
                PacketWriter pw = new PacketWriter();
                // The write order and the length argument of each string must match load exactly,
                // or load reads misaligned fields.
                pw.writeUTF8WithLength(MAGIC, 1);
                pw.writeUTF8WithLength(originalURL, 2);
                pw.writeI64(fileSize);
                pw.writeI8(contentTypeValid ? 1 : 0);
                // An invalid field is stored as an empty string but its flag still goes first, so
                // load keeps the same layout.
                pw.writeUTF8WithLength(contentTypeValid ? contentType : "", 2);
                pw.writeI8(lastModifiedValid ? 1 : 0);
                pw.writeUTF8WithLength(lastModifiedValid ? lastModified : "", 2);
                pw.writeI8(ETagValid ? 1 : 0);
                pw.writeUTF8WithLength(ETagValid ? ETag : "", 2);
                ByteArrayHelper.saveByteArrayToFile(pw.toByteArray(), infoFile);
            }
            catch(Exception exception)
            {
                // A failed save deletes the info file so that a half-written file is never used
                // for a resume.
                infoFile.delete();
            }
        }

        public boolean load() {
            try
            {
                byte[] data = ByteArrayHelper.loadFileAsByteArray(targetIncompleteInfoFile);
                PacketReader pr = new PacketReader(data);
                String magic = pr.readUTF8AsStringWithLength(1);
                originalURL = pr.readUTF8AsStringWithLength(2);
                fileSize = pr.readI64();
                contentTypeValid = pr.readI8() == 1;
                contentType = pr.readUTF8AsStringWithLength(2);
                lastModifiedValid = pr.readI8() == 1;
                lastModified = pr.readUTF8AsStringWithLength(2);
                ETagValid = pr.readI8() == 1;
                ETag = pr.readUTF8AsStringWithLength(2);
                // Succeeds only if the reader has not gone bad and the leading marker equals
                // MAGIC; any exception, such as a missing file, also yields false.
                return !pr.isBad() && magic != null && magic.equals(MAGIC);
            }
            catch(Exception exception)
            {
                return false;
            }
        }

        public String ETag;
        public boolean ETagValid;
        public String contentType;
        public boolean contentTypeValid;
        public long fileSize;
        public String lastModified;
        public boolean lastModifiedValid;
        public String originalURL;
    }

}
