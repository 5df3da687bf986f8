package BrateVia;

/** The connection log that Logfile names: each message is appended to the file as a line, with its time. */
public class FileConnectionLog extends ConnectionLog {
    private final String file;

    public FileConnectionLog(String file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file;
    }

    @Override
    public synchronized void log(String msg) {
        try {
            ReportFileWriter.write(null, MathUtils.now() + " " + msg + System.lineSeparator(), file, 2, true);
        } catch (AdsConfigException e) {
            ErrorReporter.report(e);
        }
    }
}
