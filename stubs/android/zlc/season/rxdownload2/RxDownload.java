// Stand-in for RxDownload2's RxDownload (not served). Each download is an OkHttp GET into the save
// path, resumed with a Range header after a pause, retried up to maxRetryCount times; at most
// maxDownloadNumber run at once. Records are kept by DataBaseHelper across restarts; state changes and
// progress reach the callers through RxJava 2, on the main thread. Failures arrive as FAILED events,
// never as stream errors. getTotalDownloadRecords(userId) lists the records whose extra4 is the user.
package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    /** The unfinished part of a download sits beside the file, under the file's name plus this. */
    private static final String PART = ".download";
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    private static RxDownload instance;

    private final Context context;
    private final DataBaseHelper db;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    });

    private String savePath;
    private int maxRetryCount = 3;
    private int maxDownloadNumber = 5;
    private int running;
    /** The waiting and running downloads by url, in the order they were started. */
    private final Map<String, Mission> missions = new LinkedHashMap<>();
    private final Map<String, Subject<DownloadEvent>> subjects = new ConcurrentHashMap<>();
    /** Held by the worker of a url, so a restarted download waits for its paused run to end. */
    private final ConcurrentHashMap<String, Object> urlLocks = new ConcurrentHashMap<>();

    private static class Mission {
        final DownloadRecord record;
        volatile boolean cancelled;
        volatile Call call;
        boolean started;

        Mission(DownloadRecord record) {
            this.record = record;
        }
    }

    private RxDownload(Context context) {
        this.context = context;
        db = DataBaseHelper.getSingleton(context);
        db.pauseUnfinished();
    }

    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RxDownload(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized RxDownload defaultSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /** Each download uses one connection, so the number of threads per download is not used. */
    public RxDownload maxThread(int max) {
        return this;
    }

    public synchronized RxDownload maxRetryCount(int max) {
        maxRetryCount = max;
        return this;
    }

    public synchronized RxDownload maxDownloadNumber(int max) {
        maxDownloadNumber = max;
        startNext();
        return this;
    }

    /** Starts, or resumes, the download of the url for each upstream item, then hands the item on. */
    public <Upstream> ObservableTransformer<Upstream, Object> transformService(String url) {
        return transformService(new DownloadBean.Builder(url).build());
    }

    /**
     * Starts, or resumes, the download for each upstream item, then hands the item on. A url that has
     * a record keeps that record's extras.
     */
    public <Upstream> ObservableTransformer<Upstream, Object> transformService(final DownloadBean bean) {
        return new ObservableTransformer<Upstream, Object>() {
            @Override
            public ObservableSource<Object> apply(Observable<Upstream> upstream) {
                return upstream.map(new Function<Upstream, Object>() {
                    @Override
                    public Object apply(Upstream item) {
                        start(bean);
                        return item;
                    }
                }).observeOn(mainThread);
            }
        };
    }

    /** Stops the download where it is; it can be resumed from there. Emits once, then completes. */
    public Observable<?> pauseServiceDownload(final String url) {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                pause(url);
                return url;
            }
        }).observeOn(mainThread);
    }

    /** Stops the download and forgets its record, with its files if asked. Emits once, then completes. */
    public Observable<?> deleteServiceDownload(final String url, final boolean deleteFile) {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                delete(url, deleteFile);
                return url;
            }
        }).observeOn(mainThread);
    }

    /**
     * The state of the url's download now (NORMAL when there is no record), then each change. It
     * never ends.
     */
    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        return subject(url).observeOn(mainThread);
    }

    /** The url's record, or a NORMAL record of the url when there is none. */
    public Observable<DownloadRecord> getDownloadRecord(final String url) {
        return Observable.fromCallable(new Callable<DownloadRecord>() {
            @Override
            public DownloadRecord call() {
                DownloadRecord record = current(db.read(url));
                if (record == null) {
                    record = new DownloadRecord();
                    record.setUrl(url);
                }
                return record;
            }
        }).subscribeOn(Schedulers.io()).observeOn(mainThread);
    }

    /** All records of the user (their extra4), finished ones included, oldest first. */
    public Observable<List<DownloadRecord>> getTotalDownloadRecords(final String userId) {
        return Observable.fromCallable(new Callable<List<DownloadRecord>>() {
            @Override
            public List<DownloadRecord> call() {
                List<DownloadRecord> records = db.readAll(userId);
                for (DownloadRecord record : records) {
                    current(record);
                }
                return records;
            }
        }).subscribeOn(Schedulers.io()).observeOn(mainThread);
    }

    /** The downloaded file of the url as its first element; null when the url has no file name yet. */
    public synchronized File[] getRealFiles(String url) {
        Mission m = missions.get(url);
        DownloadRecord record = m != null ? m.record : db.read(url);
        if (record == null || record.getSaveName() == null) {
            return null;
        }
        return new File[]{new File(record.getSavePath(), record.getSaveName())};
    }

    /** The stored record with the flag and progress of its running download, if one runs. */
    private synchronized DownloadRecord current(DownloadRecord record) {
        Mission m = record == null ? null : missions.get(record.getUrl());
        if (m != null) {
            record.setFlag(m.record.getFlag());
            record.setStatus(m.record.getStatus());
        }
        return record;
    }

    private synchronized void start(DownloadBean bean) {
        String url = bean.getUrl();
        if (missions.containsKey(url)) {
            return;
        }
        DownloadRecord record = db.read(url);
        if (record == null) {
            record = new DownloadRecord();
            record.setUrl(url);
            record.setExtra1(bean.getExtra1());
            record.setExtra2(bean.getExtra2());
            record.setExtra3(bean.getExtra3());
            record.setExtra4(bean.getExtra4());
        }
        if (record.getSavePath() == null) {
            record.setSavePath(savePath != null ? savePath : new File(context.getFilesDir(), "download").getPath());
        }
        Mission m = new Mission(record);
        missions.put(url, m);
        update(m, DownloadFlag.WAITING, record.getStatus(), null);
        startNext();
    }

    private synchronized void startNext() {
        for (final Mission m : missions.values()) {
            if (running >= maxDownloadNumber) {
                return;
            }
            if (!m.started) {
                m.started = true;
                running++;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        work(m);
                    }
                });
            }
        }
    }

    private synchronized void pause(String url) {
        Mission m = stop(url);
        if (m != null) {
            m.record.setFlag(DownloadFlag.PAUSED);
            db.save(m.record);
            emit(new DownloadEvent(url, DownloadFlag.PAUSED, m.record.getStatus(), null));
        }
    }

    private synchronized void delete(String url, boolean deleteFile) {
        Mission m = stop(url);
        DownloadRecord record = m != null ? m.record : db.read(url);
        if (record != null && deleteFile && record.getSaveName() != null) {
            new File(record.getSavePath(), record.getSaveName()).delete();
            new File(record.getSavePath(), record.getSaveName() + PART).delete();
        }
        db.delete(url);
        Subject<DownloadEvent> subject = subjects.remove(url);
        if (subject != null) {
            subject.onNext(new DownloadEvent(url, DownloadFlag.DELETED, new DownloadStatus(), null));
        }
    }

    /** Takes the url's download out of the queue and cancels its request; null when there is none. */
    private synchronized Mission stop(String url) {
        Mission m = missions.remove(url);
        if (m != null) {
            m.cancelled = true;
            Call call = m.call;
            if (call != null) {
                call.cancel();
            }
        }
        return m;
    }

    private void work(Mission m) {
        String url = m.record.getUrl();
        Object lock = new Object();
        Object held = urlLocks.putIfAbsent(url, lock);
        synchronized (held != null ? held : lock) {
            try {
                for (int attempt = 0; !m.cancelled; attempt++) {
                    try {
                        download(m);
                        break;
                    } catch (Exception e) {
                        if (!m.cancelled && attempt >= maxRetryCount) {
                            update(m, DownloadFlag.FAILED, m.record.getStatus(), e);
                            break;
                        }
                    }
                }
            } finally {
                synchronized (this) {
                    running--;
                    if (missions.get(url) == m) {
                        missions.remove(url);
                    }
                    startNext();
                }
            }
        }
    }

    private void download(Mission m) throws IOException {
        DownloadRecord record = m.record;
        File dir = new File(record.getSavePath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File part = record.getSaveName() == null ? null : new File(dir, record.getSaveName() + PART);
        long offset = part != null && part.exists() ? part.length() : 0;
        Request.Builder request = new Request.Builder().url(record.getUrl());
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        Call call = client.newCall(request.build());
        m.call = call;
        if (m.cancelled) {
            return;
        }
        update(m, DownloadFlag.STARTED, record.getStatus(), null);
        Response response = call.execute();
        try {
            if (response.code() == 416) {
                // The part no longer fits the file on the server: start it again.
                part.delete();
                throw new IOException("HTTP 416: the download starts again");
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            if (response.code() != 206) {
                offset = 0;
            }
            synchronized (this) {
                if (m.cancelled) {
                    return;
                }
                if (record.getSaveName() == null) {
                    record.setSaveName(fileName(dir, response));
                    part = new File(dir, record.getSaveName() + PART);
                    db.save(record);
                }
            }
            long length = response.body().contentLength();
            boolean chunked = length < 0;
            long total = chunked ? 0 : offset + length;
            long done = offset;
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(part, offset > 0);
            try {
                byte[] buffer = new byte[8192];
                long shown = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - shown >= PROGRESS_INTERVAL_MS) {
                        shown = now;
                        progress(m, new DownloadStatus(chunked, done, total));
                    }
                }
            } finally {
                out.close();
            }
            synchronized (this) {
                if (m.cancelled) {
                    return;
                }
                File file = new File(dir, record.getSaveName());
                file.delete();
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part + " to " + file);
                }
                update(m, DownloadFlag.COMPLETED, new DownloadStatus(false, done, done), null);
            }
        } finally {
            response.close();
        }
    }

    /**
     * The name from the reply's Content-Disposition, else the last segment of the url's path (its
     * query left out), made unique in the directory with "(1)", "(2)" ... before the extension.
     */
    private static String fileName(File dir, Response response) {
        String name = null;
        String disposition = response.header("Content-Disposition");
        Matcher matcher = disposition == null ? null : FILENAME.matcher(disposition);
        if (matcher != null && matcher.find()) {
            name = new File(matcher.group(1).trim()).getName();
        }
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
        }
        if (name.isEmpty()) {
            name = "download";
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; new File(dir, name).exists() || new File(dir, name + PART).exists(); i++) {
            name = base + "(" + i + ")" + extension;
        }
        return name;
    }

    private synchronized void progress(Mission m, DownloadStatus status) {
        if (!m.cancelled) {
            m.record.setStatus(status);
            emit(new DownloadEvent(m.record.getUrl(), DownloadFlag.STARTED, status, null));
        }
    }

    /** Records the new state of a download that is still wanted, and tells the listeners. */
    private synchronized void update(Mission m, int flag, DownloadStatus status, Throwable error) {
        if (!m.cancelled) {
            m.record.setFlag(flag);
            m.record.setStatus(status);
            db.save(m.record);
            emit(new DownloadEvent(m.record.getUrl(), flag, status, error));
        }
    }

    private void emit(DownloadEvent event) {
        Subject<DownloadEvent> subject = subjects.get(event.getUrl());
        if (subject != null) {
            subject.onNext(event);
        }
    }

    /** The url's subject, first holding the download's state now. */
    private synchronized Subject<DownloadEvent> subject(String url) {
        Subject<DownloadEvent> subject = subjects.get(url);
        if (subject == null) {
            Mission m = missions.get(url);
            DownloadRecord record = m != null ? m.record : db.read(url);
            DownloadEvent now = record == null
                    ? new DownloadEvent(url, DownloadFlag.NORMAL, new DownloadStatus(), null)
                    : new DownloadEvent(url, record.getFlag(), record.getStatus(),
                    record.getFlag() == DownloadFlag.FAILED ? new IOException("the download failed before") : null);
            subject = BehaviorSubject.createDefault(now).toSerialized();
            subjects.put(url, subject);
        }
        return subject;
    }
}
