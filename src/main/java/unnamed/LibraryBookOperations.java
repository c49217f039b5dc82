/*
 * Sends or queues library book operations (add, issue, return, edit) for the signed-in account. A
 * new operation is sent at once when credentials and an internet-capable network exist. When it
 * cannot be sent, or the request throws, it is stored in the account's SyncDatabase as pending,
 * and a unique WorkManager job resends it later. A server refusal is stored as failed. Every
 * SyncDatabase opened here is used under the shared lock, and each stored row bumps a counter flow
 * that observers can collect. Cover images are copied into app storage first and deleted once no
 * stored row refers to them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.eltedex.library.R;
import com.eltedex.library.sync.PendingSyncWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public abstract class LibraryBookOperations {
    /**
     * Held around each SyncDatabase opened in processOperation and runWithDatabase, so inserts,
     * edits and retries from different threads run one at a time.
     */
    public static final Object lock;

    /**
     * incrementCounter adds one to this after processOperation stores a row; counterState exposes
     * it read-only, so collectors see a new value per stored row.
     */
    public static final kotlinx.coroutines.flow.MutableStateFlow<Long> counter;

    public static final kotlinx.coroutines.flow.StateFlow<Long> counterState;
    public static final kotlinx.coroutines.CoroutineScope scope;
    public static volatile boolean syncScheduled;

    public static String currentAccount;

    static {
        // SupervisorJob keeps one failing coroutine launched here, such as a ReportingTask, from
        // cancelling the others, and Dispatchers.IO keeps that work off the main thread.
        scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(kotlinx.coroutines.Dispatchers.getIO()));
        lock = new Object();
        Long initialCount = 0L;
        counter = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(initialCount);
        counterState = kotlinx.coroutines.flow.FlowKt.asStateFlow(counter);
    }


    public static String getActiveAccount(Context context) {
        // A missing or blank stored user id counts as signed out, and callers refuse or skip work
        // on null.
        String userId = SessionStore.readUserId(context);
        if (userId == null || StringsKt.isBlank(userId)) {
            return null;
        }
        return userId;
    }

    /**
     * The random UUID serves as the operation id sent to the server and as the cover file name. If
     * an image was picked but could not be copied, the method fails before anything is queued;
     * with no image the cover path is simply null.
     */
    public static OperationResult addBook(Context context, String apiUrl, Uri imageUri, String name) {

        // Throws NullPointerException at once for a null name, before any file is written.
        name.getClass();
        UUID uuid = UUID.randomUUID();
        String operationId = uuid.toString();
        long createdAt = System.currentTimeMillis();
        String coverPath = saveCoverFile(context, imageUri, operationId);
        if (imageUri != null && coverPath == null) {
            return new ErrorResult("Не удалось сохранить обложку на устройстве. Выберите файл ещё раз.", null);
        }
        // processOperation decides whether this new add_book row is sent now, stored as pending or
        // stored as failed.
        return processOperation(new Book(operationId, "add_book", 0, name, null, null, apiUrl, coverPath, "pending", null, createdAt, false, null), context);
    }

    /**
     * Copies the picked image to files/pending_covers/<operationId>.<ext>, so it stays readable
     * until the queued operation is sent. Returns the absolute path, or null when there is no
     * image, the provider gives no stream, or any step throws.
     */
    public static String saveCoverFile(Context context, Uri imageUri, String operationId) {
        InputStream input;
        if (imageUri == null) {
            return null;
        }
        try {
            File coverDir = new File(context.getFilesDir(), "pending_covers");
            coverDir.mkdirs();
            // The extension is taken from the content's MIME type, lower-cased, and kept only if
            // it is jpg, jpeg, png or gif. For example, "PNG" becomes png, while webp or an
            // unknown type falls back to jpg.
            String mimeExtension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.getContentResolver().getType(imageUri));
            String extension = "jpg";
            if (mimeExtension != null) {
                String lowerExtension = mimeExtension.toLowerCase(Locale.ROOT);
                if (java.util.Arrays.asList(new String[]{"jpg", "jpeg", "png", "gif"}).contains(lowerExtension)) {
                    extension = lowerExtension;
                }
            }
            File coverFile = new File(coverDir, operationId + "." + extension);
            input = context.getContentResolver().openInputStream(imageUri);
            if (input == null) {
                return null;
            }
            // On a copy failure, each stream is closed with the failure attached before
            // rethrowing, and the outer catch turns that into null.
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(coverFile);
                try {
                    kotlin.io.ByteStreamsKt.copyTo(input, fileOutputStream, 8192);
                } catch (Throwable failure) {
                    CloseableKt.closeFinally(fileOutputStream, failure);
                    throw failure;
                }
                fileOutputStream.close();
            } catch (Throwable failure) {
                CloseableKt.closeFinally(input, failure);
                throw failure;
            }
            input.close();

            return coverFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when signed out or when the token is missing or blank. The account is read a
     * second time before returning, so a switch of account while the token is read yields null
     * instead of a mismatched pair.
     */
    public static Credentials getCredentials(Context context) {
        String activeAccount = getActiveAccount(context);
        if (activeAccount == null) {
            return null;
        }
        String currentToken = SessionStore.readToken(context);
        if (currentToken != null) {
            if (StringsKt.isBlank(currentToken)) {
                return null;
            }
            if (Objects.equals(getActiveAccount(context), activeAccount)) {
                return new Credentials(activeAccount, currentToken);
            }
            return null;
        }
        return null;
    }

    /**
     * POSTs one operation and maps the reply to a result. A 2xx reply gives OkResult, or
     * WarningResult carrying the first warnings[].message. An HTTP error gives ErrorResult.
     * SuccessResult, which processOperation treats as keep pending, is returned when the request
     * throws or the response cannot be closed.
     */
    public static OperationResult sendOperation(Context context, Book book, Credentials credentials) {
        String opType = book.opType;
        OperationResult result = SuccessResult.INSTANCE;
        okhttp3.Response response;
        try {
            String operationId = book.id;
            int bookId = book.bookId;
            String path;
            // Each type maps to its endpoint, e.g. return_book for book 42 posts to
            // /library/books/42/return; any other type is refused without a request.
            switch (opType) {
                case "add_book":
                    path = "/library/books/";
                    break;
                case "issue_book":
                    path = "/library/books/" + bookId + "/issue";
                    break;
                case "return_book":
                    path = "/library/books/" + bookId + "/return";
                    break;
                default:
                    return new ErrorResult("Операция не выполнена. Попробуйте синхронизировать её ещё раз.", null);
            }
            okhttp3.RequestBody requestBody;
            if (Objects.equals(opType, "add_book")) {
                String payload = book.payload;
                // The stored payload, or {} if there is none, gets operation_id added. A malformed
                // payload throws here and leaves the operation pending.
                String dataJson = new JSONObject(payload == null ? "{}" : payload).put("operation_id", operationId).toString();
                String boundary = UUID.randomUUID().toString();

                okhttp3.MultipartBody.Builder multipart = new okhttp3.MultipartBody.Builder(boundary).setType(okhttp3.MultipartBody.FORM);
                multipart.addFormDataPart("data", null, okhttp3.RequestBody.create(dataJson, (okhttp3.MediaType) null));
                String coverPath = book.coverPath;
                if (coverPath != null) {
                    File file = new File(coverPath);
                    if (file.exists()) {
                        String extension = detectImageExtension(file);
                        String name = file.getName();
                        name.getClass();
                        // A name without a dot gets an extension sniffed from the file's bytes.
                        // The MIME type is image/jpeg for jpg and image/<ext> otherwise, e.g. a
                        // PNG header gives image/png.
                        String fileName = StringsKt.contains(name, '.', false)
                                ? file.getName()
                                : file.getName() + "." + extension;
                        String mimeType = extension.equals("jpg") ? "image/jpeg" : "image/".concat(extension);
                        okhttp3.MediaType coverMediaType = null;
                        try {
                            coverMediaType = okhttp3.MediaType.get(mimeType);
                        } catch (IllegalArgumentException e) {
                            // Unknown media type: the part is sent without one
                        }
                        multipart.addFormDataPart("cover-photo", fileName, okhttp3.RequestBody.create(file, coverMediaType));
                    }
                }
                requestBody = multipart.build();
            } else {
                // issue_book and return_book send form fields. Only issue_book adds name and
                // deadline, as empty strings when absent.
                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                formBuilder.add("operation_id", operationId);
                if (Objects.equals(opType, "issue_book")) {
                    String readerName = book.readerName;
                    formBuilder.add("name", readerName == null ? "" : readerName);
                    String deadline = book.deadline;
                    formBuilder.add("deadline", deadline == null ? "" : deadline);
                }
                requestBody = formBuilder.build();
            }
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(context.getString(R.string.host) + path);
            // Basic authorization is built from the account and token, encoded as UTF-8.
            requestBuilder.header("Authorization", okhttp3.Credentials.basic(credentials.account, credentials.token, java.nio.charset.StandardCharsets.UTF_8));
            requestBuilder.method("POST", requestBody);
            okhttp3.Request httpRequest = requestBuilder.build();
            okhttp3.OkHttpClient httpClient = HttpClientHolder.client;
            httpClient.getClass();
            // execute blocks the calling thread until the server answers or the call fails.
            response = httpClient.newCall(httpRequest).execute();
        } catch (Exception e) {
            // Any failure before a response arrives, such as no route or a timeout, keeps the
            // initial SuccessResult, so the worker resends later.
            return result;
        }
        OperationResult outcome;
        try {
            if (response.isSuccessful()) {
                Object warning;
                try {
                    okhttp3.ResponseBody responseBody = response.body();
                    String text = responseBody != null ? responseBody.string() : null;
                    JSONArray warnings = new JSONObject(text != null ? text : "").optJSONArray("warnings");
                    if (warnings != null) {
                        JSONObject first = warnings.optJSONObject(0);
                        if (first != null) {
                            String message = first.optString("message");
                            warning = message;
                            // optString returns an empty string for a missing message, so a blank
                            // or absent message gives no warning.
                            if (warning == null || StringsKt.isBlank(message)) {
                                warning = null;
                            }
                        } else {
                            warning = null;
                        }
                    } else {
                        warning = null;
                    }
                } catch (Throwable failure) {
                    warning = failure;
                }
                String message = (String) (!(warning instanceof Throwable) ? warning : null);
                outcome = message != null ? new WarningResult(message) : OkResult.INSTANCE;
            } else {
                int code = response.code();
                // Every 5xx status shares one retry-later message; any other status, including
                // 3xx, gets a message built by type and code.
                if (code >= 500) {
                    outcome = new ErrorResult("Сервер получил данные, но не смог их обработать. Попробуйте синхронизировать ещё раз позже.",
                            null);
                } else {
                    outcome = new ErrorResult(httpErrorMessage(opType, code), null);
                }
            }
        } catch (Throwable failure) {
            // If an Exception occurs while mapping, the response is closed with that failure and
            // the rethrow is caught, so the result stays SuccessResult.
            try {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            } catch (Exception e) {
                return result;
            }
        }
        try {
            response.close();
            // outcome replaces the default only after close succeeds.
            result = outcome;
        } catch (Exception e) {
            // The operation stays queued when the response cannot be closed
        }
        return result;
    }

    public static OperationResult processOperation(Book book, Context context) {

        // When signed out, the cover is removed and nothing is stored, since there is no account
        // whose queue could hold the row.
        String account = getActiveAccount(context);
        if (account == null) {
            deleteCoverFile(book);
            return new ErrorResult("Операция не выполнена: у вас больше нет доступа к этой библиотеке.", null);
        }
        Credentials credentials = getCredentials(context);
        // Credentials for a different account than the one read just above are treated as missing,
        // so the request is never sent under the wrong account.
        if (credentials == null || !credentials.account.equals(account)) {
            credentials = null;
        }
        OperationResult operationResult;
        // Without credentials, no request is made and the operation is stored as pending.
        if (credentials == null) {
            operationResult = SuccessResult.INSTANCE;
        } else {
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            Network activeNetwork;
            NetworkCapabilities networkCapabilities;
            boolean hasCapability;
            if (connectivityManager != null && (activeNetwork = connectivityManager.getActiveNetwork()) != null
                    && (networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)) != null) {
                // 12: internet capability
                hasCapability = networkCapabilities.hasCapability(12);
            } else {
                hasCapability = false;
            }

            // Without an internet-capable active network, the send is skipped and the row waits as
            // pending for the worker, which requires a connection.
            if (hasCapability) {
                operationResult = sendOperation(context, book, credentials);
            } else {
                operationResult = SuccessResult.INSTANCE;
            }
        }


        Book storedBook;
        // Three outcomes are possible. SuccessResult stores the row unchanged, as pending.
        // ErrorResult stores a copy marked failed with the message. OkResult and WarningResult
        // store nothing, since the server already applied the operation.
        if (operationResult.equals(SuccessResult.INSTANCE)) {
            storedBook = book;
        } else if (operationResult instanceof ErrorResult) {
            storedBook = Book.copy(book,
                    "failed",
                    null,
                    null,
                    ((ErrorResult) operationResult).message,
                    7423
            );
        } else {
            // Any other result type throws NoWhenBranchMatchedException, so a new result kind
            // cannot silently skip storing.
            if (!operationResult.equals(OkResult.INSTANCE) && !(operationResult instanceof WarningResult)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            storedBook = null;
        }

        if (storedBook == null) {
            deleteCoverFile(book);
        } else {
            // The insert and counter bump run under the lock. The database is closed whether the
            // insert succeeds or throws, with the failure passed along to closeFinally.
            synchronized (lock) {
                SyncDatabase syncDatabase = new SyncDatabase(Objects.requireNonNull(context.getApplicationContext()), account);
                try {
                    syncDatabase.insertOperation(storedBook);
                } catch (Throwable failure) {
                    try {
                        throw failure;
                    } catch (Throwable rethrown) {
                        AutoCloseableKt.closeFinally(syncDatabase, failure);
                        throw rethrown;
                    }
                }
                AutoCloseableKt.closeFinally(syncDatabase, null);
                incrementCounter();
            }
            // Only pending rows start the sync job. APPEND_OR_REPLACE adds this work after an
            // already queued job instead of cancelling it.
            if (operationResult.equals(SuccessResult.INSTANCE)) {
                enqueuePendingSync(context, androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE);
            }
        }
        // When the stored row reports isPending, the returned error carries that row.
        if ((operationResult instanceof ErrorResult) && storedBook != null && storedBook.isPending()) {
            return new ErrorResult(((ErrorResult) operationResult).message, storedBook);
        }
        return operationResult;
    }

    public static void incrementCounter() {
        // Each new value is emitted to counterState collectors.
        counter.setValue(counter.getValue() + 1L);
    }

    public static void enqueuePendingSync(Context context, androidx.work.ExistingWorkPolicy existingWorkPolicy) {
        // Schedules PendingSyncWorker as the unique work "library-pending-sync" that runs only
        // while a network is connected. It runs expedited when quota allows and as normal work
        // otherwise. Exponential backoff starts at 10 s, so retries follow roughly 10 s, 20 s, 40
        // s.
        androidx.work.OneTimeWorkRequest.Builder workBuilder = new androidx.work.OneTimeWorkRequest.Builder(PendingSyncWorker.class);

        androidx.work.Constraints networkConstraints = new androidx.work.Constraints.Builder().setRequiredNetworkType(androidx.work.NetworkType.CONNECTED).build();
        workBuilder.setConstraints(networkConstraints);
        TimeUnit.SECONDS.getClass();
        workBuilder.setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
        workBuilder.setBackoffCriteria(androidx.work.BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS);

        androidx.work.OneTimeWorkRequest workRequest = workBuilder.build();
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        // The application context is used so the scheduled work holds no reference to an Activity.
        androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance(applicationContext);

        workManager.enqueueUniqueWork("library-pending-sync", existingWorkPolicy, workRequest);
    }

    /**
     * Stores the new cover under a fresh UUID name, then applies the edit through EditOperation
     * under the database lock. flagHolder is passed in and read afterwards: false means the edit
     * was not applied.
     */
    public static OperationResult editBook(Context context, Book book, String apiUrl, Uri imageUri, String name) {

        book.getClass();
        name.getClass();
        String operationId = UUID.randomUUID().toString();
        String coverPath = saveCoverFile(context, imageUri, operationId);
        if (imageUri != null && coverPath == null) {
            return new ErrorResult("Не удалось сохранить обложку на устройстве. Выберите файл ещё раз.", null);
        }

        FlagHolder flagHolder = new FlagHolder();
        try {
            runWithDatabase(context, new EditOperation(book, coverPath, name, apiUrl, flagHolder));
        } finally {
            // The saved cover is dropped when the edit was not applied
            if (!flagHolder.value && coverPath != null) {
                new File(coverPath).delete();
            }
        }
        if (!flagHolder.value) {
            return new ErrorResult("Запись изменилась. Откройте её снова из очереди.", null);
        }
        // A successful edit starts the sync job, so the changed row is sent.
        enqueuePendingSync(context, androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE);
        return SuccessResult.INSTANCE;
    }

    /**
     * Sends failed operations again: the account's failed rows (or only the one with this id) go
     * back to pending, then the pending-sync work starts.
     */
    public static void retryFailed(Context context, String operationId) {
        runWithDatabase(context, database -> {
            database.markPending(operationId);
            return null;
        });
        // REPLACE cancels any queued sync job and enqueues a fresh one, so the rows just set back
        // to pending are picked up without waiting behind the old job's backoff.
        enqueuePendingSync(context, androidx.work.ExistingWorkPolicy.REPLACE);
    }

    public static void launchReporting(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The application context is passed so the background task does not keep an Activity
        // alive.
        ReportingTask reportingTask = new ReportingTask(applicationContext, null, 5);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, reportingTask);
    }

    public static ErrorCollector takeFailedOperations(SyncDatabase syncDb, boolean all) {
        syncDb.getClass();
        // Reads failed rows with reported = 0, oldest first. With all set to true, each is marked
        // reported = 1 inside one transaction, so the next call does not return them again.
        List<Book> syncOperationList = syncDb.queryOperations("status = ? AND reported = 0", new String[]{"failed"}, "created_at ASC");
        if (all) {
            syncOperationList.getClass();
            // An empty list skips the transaction entirely.
            if (!syncOperationList.isEmpty()) {
                syncDb.getWritableDatabase().beginTransaction();
                try {
                    ListIterator<Book> listIterator = syncOperationList.listIterator(0);
                    while (listIterator.hasNext()) {
                        Book book = listIterator.next();
                        SQLiteDatabase writableDatabase = syncDb.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("reported", Integer.valueOf(1));
                        writableDatabase.update("sync_operations", contentValues, "account = ? AND id = ?", new String[]{syncDb.account, book.id});
                    }
                    syncDb.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful ran; if
                    // any update throws, every reported flag from this call is rolled back.
                    syncDb.getWritableDatabase().endTransaction();
                }
            }
        }
        return new ErrorCollector(syncOperationList);
    }



    public static void sendBroadcastAction(Context context, String action) {
        Context applicationContext = context.getApplicationContext();
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        applicationContext.sendBroadcast(intent);
    }

    public static void deleteCoverFile(Book book) {
        // The delete result is ignored, so a missing cover file is not an error.
        String coverPath = book.coverPath;
        if (coverPath != null) {
            new File(coverPath).delete();
        }
    }

    public static String detectImageExtension(File file) {

        try {
            //noinspection IOStreamConstructor
            FileInputStream fileInputStream = new FileInputStream(file);
            String extension;
            try {
                byte[] header = new byte[8];
                int bytesRead = fileInputStream.read(header);
                // Java bytes are signed, so 0xFF reads as -1, 0xD8 as -40 and 0x89 as -119.
                if (bytesRead >= 3 && header[0] == -1 && header[1] == -40 && header[2] == -1) {
                    extension = "jpg";
                } else if (bytesRead >= 8 && header[0] == -119 && header[1] == 80 && header[2] == 78 && header[3] == 71) {
                    extension = "png";
                } else if (bytesRead >= 3 && header[0] == 71 && header[1] == 73 && header[2] == 70) {
                    extension = "gif";
                } else {
                    extension = "jpg";
                }
            } catch (Throwable failure) {
                CloseableKt.closeFinally(fileInputStream, failure);
                throw failure;
            }
            fileInputStream.close();
            return extension;
        } catch (Exception e) {
            return "jpg";
        }
    }

    /**
     * Executes a block of code within a database context.
     */
    public static Object runWithDatabase(Context context, DatabaseAction action) {
        // When signed out, this returns null without running the action. Otherwise it opens the
        // account's database under the lock and closes it even when the action throws, passing
        // that failure along; the action's value is returned.
        String activeAccount = getActiveAccount(context);
        if (activeAccount == null) {
            return null;
        }
        Object result;
        synchronized (lock) {
            SyncDatabase syncDatabase = new SyncDatabase(Objects.requireNonNull(context.getApplicationContext()), activeAccount);
            try {
                result = action.execute(syncDatabase);
            } catch (Throwable failure) {
                AutoCloseableKt.closeFinally(syncDatabase, failure);
                throw failure;
            }
            AutoCloseableKt.closeFinally(syncDatabase, null);
        }
        return result;
    }

    /**
     * The text kept with an operation the server refused, by operation type and HTTP status, e.g.
     * add_book with 409 gives "Книга не добавлена: такой инвентарный номер уже есть в библиотеке.".
     */
    public static String httpErrorMessage(String type, int code) {
        // Any type other than add_book or issue_book gets the not-returned wording. A 409 reads
        // differently for add_book, and unlisted codes embed the number, e.g. return_book with 422
        // gives "Книга не возвращена: ошибка сервера (код 422).".
        String action;
        switch (type) {
            case "add_book":
                action = "Книга не добавлена";
                break;
            case "issue_book":
                action = "Книга не выдана";
                break;
            default:
                action = "Книга не возвращена";
                break;
        }
        switch (code) {
            case 400:
                return action + ": сервер не принял данные. Проверьте их и отправьте ещё раз.";
            case 401:
                return action + ": войдите в аккаунт заново.";
            case 403:
                return action + ": у вас нет доступа к этой библиотеке.";
            case 404:
                return action + ": книга не найдена в библиотеке.";
            case 409:
                return action + ("add_book".equals(type) ? ": такой инвентарный номер уже есть в библиотеке."
                        : ": книга уже выдана или уже возвращена.");
            default:
                return action + ": ошибка сервера (код " + code + ").";
        }
    }
}
