/*
 * Saves an HTTP response body to a file named by the constructor's directory and file name, and
 * returns that File as the parse result. The directory is created on demand, and the body is
 * copied in 2 KB chunks.
 */
package com.socks.okhttp.plus.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class OkFileParser extends OkBaseParser<File>
{

    private String mDestFileDir;
    private String mDestFileName;
    public OkFileParser(String destFileDir,String destFileName)
    {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    protected File parse(Response response) throws IOException
    {
        return saveFile(response);
    }

    public File saveFile(Response response) throws IOException
    {

        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try
        {
            is = response.body().byteStream();
            File dir = new File(mDestFileDir);
            if(!dir.exists())
            {
                dir.mkdirs();
            }
            File file = new File(dir, mDestFileName);
            // FileOutputStream truncates any existing file of the same name.
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return file;
        }finally
        {
            // Both streams are closed even when copying throws; close errors are ignored so they
            // cannot hide the original exception.
            try { if (is != null) is.close(); } catch (IOException e) {}
            try { if (fos != null) fos.close(); } catch (IOException e) {}

        }
    }


}
