/*
 * Writes the stack trace of any uncaught exception to a fixed crash file under the activity's
 * storage root. It then hands the exception to the handler that was the default when this object
 * was built, or exits with status 1 if there was none.
 */
package app.ui;

import ir.dralaren.sa.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * دریافت خطاهای غیرقابل مدیریت برنامه و ثبت آنها در یک فایل اختصاصی
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Captures whatever default handler is set at construction time, so installing this object as
     * the default afterwards still leaves the earlier handler reachable for chaining.
     */
    public CrashLogHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread t, final Throwable e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String errorlog = sw.toString();
        pw.close();
        
        FileOutputStream fos;
        File myfile;
        try {
            myfile = new File(MainActivity.instance.storageRoot + "AGSAMP/crashes/" + "jcrash.acrjd");
            // The stream is opened without append mode, so each crash overwrites the previous
            // file.
            fos = new FileOutputStream(myfile);
            fos.write(errorlog.getBytes());
            fos.close();
        } catch (IOException e2) {
        }
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        } else {
            System.exit(1);
        }
    }
}
