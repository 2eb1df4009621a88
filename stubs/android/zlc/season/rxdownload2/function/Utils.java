// Stand-in for RxDownload2's Utils (not served): ends a subscription; a null or ended one is left alone.
package zlc.season.rxdownload2.function;

import io.reactivex.disposables.Disposable;

public class Utils {

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
