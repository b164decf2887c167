/*
 * Sends signed JSON POST requests over OkHttp to a base URL chosen by the configured environment.
 * The constructor recovers the API key and secret through the private decoders, creates one
 * request id and builds the HTTP client, adding certificate pinning when rules are given. post
 * joins the base URL and endpoint, sets the client token and fixed headers, builds a credentials
 * header from the signer's key id, the request id, a millisecond timestamp and an HMAC-style
 * signature, and queues the call asynchronously. The static key state must be set by initKeyState
 * before any decoder runs, which the static initializer ensures.
 */
package net.velberio.plusnetworking;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.UUID;

import net.velberio.plusnetworking.signing.RequestSigner;

import decoder.ClassCache;
import decoder.Key;
import decoder.RepeatKey;

import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * API http de comunicação
 *
 * Essa api tem a função de gerenciar a requisição http da aplicação.
 * Ela necessita apenas dos parâmetros de configuração de {@link PlusNetworking#PlusNetworking(String, String, Ambiente, CertificatePinningRule[])}
 * para que possa funcionar corretamente.
 *
 */
public final class PlusNetworking {

    /**
     * Source bytes for decodeBytes, which reads them as successive differences starting from index
     * offset*4+4.
     */
    public static final byte[] padBytes = {};
    public static final int xorKey = 113;

    /**
     * Key state read by decodeString (keyChars, keyChar) and decodeLongString (keyLong); assigned
     * only by initKeyState.
     */
    private static char[] keyChars;
    private static long keyLong;
    private static char keyChar;

/*    === CONFIGURAÇÕES DA API === */

    private String clientId;
    /**
     * Sent as the value of the first header in post.
     */
    private String clientToken;
    /**
     * Selects the base URL in post; a null value makes the switch there throw
     * NullPointerException.
     */
    protected Ambiente environment;

    /**
     * Decoded once per instance in the constructor and used only to build signer.
     */
    private String apiKey;
    private String apiSecret;

/*  === DADOS DA REQUISIÇÃO === */

    private String requestId;
    /**
     * Built from apiKey and apiSecret; post reads its keyId and calls sign for every request.
     */
    private RequestSigner signer;

    /**
     * One client per instance, so every post shares its connection pool and any pinning set in the
     * constructor.
     */
    private OkHttpClient httpClient;

    /**
     * Content type of every POST body, decoded once when the class loads.
     */
    private static final MediaType jsonMediaType;

    static {
        // Must run before decodeString on the next line, because decodeString reads keyChars and
        // keyChar and would see uninitialized state otherwise.
        initKeyState();
        // The Color.blue(0) term is 0, so the byte argument here is 94.
        jsonMediaType = MediaType.parse(decodeString(new char[0], 31 - KeyEvent.normalizeMetaState(0), (byte) (Color.blue(0) + 94)).intern());
    }

    /**
     * Convenience overload that passes null rules, so the resulting client has no certificate
     * pinning.
     */
    public PlusNetworking(String clientId, String clientToken, Ambiente environment) {
        this(clientId, clientToken, environment, null);
    }

    /**
     * Construtor da API
     *
     * @param clientId Id do cliente
     * @param clientToken Token do cliente
     * @param environment Ambiente {@link Ambiente}
     * @param rules Opção de configuração de regras de certificate pinning
     */
    public PlusNetworking(String clientId, String clientToken, Ambiente environment, CertificatePinningRule[] rules) {
        // Both credentials are decoded on each construction rather than cached statically, so
        // every instance repeats the decoding work.
        apiKey = decodeLongString(15991 - ExpandableListView.getPackedPositionType(0L), new char[0]).intern();
        apiSecret = decodeString(new char[0], 69 - (ViewConfiguration.getKeyRepeatDelay() >> 16), (byte) (TextUtils.lastIndexOf("", '0', 0, 0) + 59)).intern();
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.environment = environment;

        // Generated once per instance, so every post made through the same instance sends the same
        // request id and only the timestamp changes.
        this.requestId = UUID.randomUUID().toString();
        this.signer = new RequestSigner(apiKey, apiSecret);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Null skips pinning entirely; an empty array still installs a pinner, but one with no
        // entries.
        if (rules != null) {
            CertificatePinner.Builder pinner = new CertificatePinner.Builder();
            for (CertificatePinningRule rule : rules) {
                // Each rule contributes its host pattern and all of its pins; rules sharing a
                // pattern accumulate pins for that host.
                pinner.add(rule.pattern, rule.pins);
            }
            builder.certificatePinner(pinner.build());
        }

        this.httpClient = builder.build();
    }

    /**
     * Requisição HTTP por POST
     *
     * @param endpoint Endpoint da requisição
     * @param data Body da requisição
     * @param callback Função CallBack a partir da resposta da requisição.
     */
    public final void post(String endpoint, JSONObject data, Callback callback) {
        // Request.Builder and StringBuilder are per call, so concurrent post calls share only the
        // immutable fields and httpClient.
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder builder = new StringBuilder();

        String baseUrl;
        switch (environment) {
            // Color.red(0) and Color.green(0) in the Prod case are 0, giving length 50 and byte 29
            // there.
            case Test:
                baseUrl = decodeLongString(View.combineMeasuredStates(0, 0) + 10343, new char[0]).intern();
                break;
            case Stage:
                baseUrl = decodeString(new char[0], 53 - View.getDefaultSize(0, 0), (byte) (8 - ExpandableListView.getPackedPositionChild(0L))).intern();
                break;
            case Prod:
                baseUrl = decodeString(new char[0], Color.red(0) + 50, (byte) (Color.green(0) + 29)).intern();
                break;
            default:
                // With no matching environment the URL is the endpoint alone, since no base is
                // prepended.
                baseUrl = "";
                break;
        }

        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // Base URL and endpoint are concatenated with no separator inserted, so the slash between
        // them must come from one of the two strings.
        Request.Builder headersBuilder = requestBuilder.url(builder.append(baseUrl).append(endpoint).toString())
                .header(decodeLongString(View.MeasureSpec.getSize(0) + 1471, new char[0]).intern(), clientToken)
                .header(decodeLongString(16811 - (ViewConfiguration.getKeyRepeatDelay() >> 16), new char[0]).intern(),
                        decodeString(new char[0], 31 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                (byte) (94 - View.resolveSizeAndState(0, 0, 0))).intern());

        // Valor assinado: identificador, id da requisição e timestamp, seguidos da assinatura
        String timestamp = "" + System.currentTimeMillis();
        // Each separator decodes a single char: with charCount 1 only the odd-tail path runs (char
        // minus maxValue, then XOR 0x359a), so separators differ only through their maxValue byte.
        String separatorA = decodeString(new char[]{'\u35f2'}, 1 - Color.red(0),
                (byte) (44 - (ViewConfiguration.getFadingEdgeLength() >> 16))).intern();
        long uptimeMillis = SystemClock.uptimeMillis();
        String separatorB = decodeString(new char[]{'\u35f2'}, 1 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                (byte) (45 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))).intern();
        String separatorC = decodeString(new char[]{'\u35f2'}, Color.red(0) + 1,
                (byte) (43 - ImageFormat.getBitsPerPixel(0))).intern();
        // The header value is key id, request id, timestamp, each followed by a separator, then
        // the signature appended directly after the last separator.
        String credentials = signer.keyId + separatorA + requestId + separatorB + timestamp + separatorC;
        // The signed text joins the same three values without separators, so the server must
        // rebuild it from the parsed parts rather than from the raw header.
        String signature = signer.sign(signer.keyId + requestId + timestamp, clientId);

        // Color.rgb(0, 0, 0) is 0xFF000000, i.e. -16777216, so the byte here is -16777091 +
        // 16777216 = 125.
        Request request = headersBuilder
                .header(decodeString(new char[0], 4 - TextUtils.getOffsetAfter("", 0), (byte) (-16777091 - Color.rgb(0, 0, 0))).intern(),
                        credentials + signature)
                .post(RequestBody.create(jsonMediaType, data.toString()))
                .build();

        // enqueue returns immediately; the callback runs on an OkHttp worker thread, not the
        // caller's thread, and receives both network failures and HTTP responses.
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Decode de String
     *
     * @param chars Char[] de chars cifrados
     * @param charCount Contagem de caracteres do Char[]
     * @param maxValue Valor subtraído dos caracteres sem par ou repetidos
     * @return Retorna a string decodificada
     */
    private static String decodeString(char[] chars, int charCount, byte maxValue) {
        // Builds a substitution table from keyChars and a grid width from keyChar, decodes chars
        // pairwise through that grid, handles an odd trailing char and equal pairs by subtracting
        // maxValue, and finally XORs every output char with 0x359a. It reads chars[0] to
        // chars[charCount-1]; charCount 0 returns an empty string.
        try {
            RepeatKey repeatKey = new RepeatKey();
            char[] table = keyChars;
            if (table != null) {
                int length = table.length;
                char[] mappedTable = new char[length];
                for (int i = 0; i < length; i++) {
                    char value;
                    try {
                        Object[] args = {(int) table[i]};
                        // The resolved Method is cached under this int key, so the class lookup
                        // and name decoding happen only on the first call; later calls and the
                        // gridSize lookup below reuse the same entry.
                        Object method = ClassCache.cache.get(-528076414);
                        if (method == null) {
                            Class clazz = (Class) ClassCache.resolveClass(ImageFormat.getBitsPerPixel(0) + 331,
                                    (char) (ViewConfiguration.getEdgeSlop() >> 16),
                                    3 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                            byte padLength = (byte) padBytes.length;
                            Object[] name = new Object[1];
                            decodeBytes((short) 0, padLength, (byte) (padLength - 4), name);
                            method = clazz.getMethod((String) name[0], int.class);
                            ClassCache.cache.put(-528076414, method);
                        }
                        value = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        // Method.invoke wraps target exceptions in InvocationTargetException;
                        // rethrowing the cause surfaces the original exception instead of the
                        // wrapper.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    mappedTable[i] = value;
                }
                table = mappedTable;
            }

            // gridSize is the row width of the table: a cell at row r, column c sits at index r *
            // gridSize + c, e.g. width 8, row 2, column 3 gives 19.
            char gridSize;
            try {
                Object[] args = {(int) keyChar};
                Object method = ClassCache.cache.get(-528076414);
                if (method == null) {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    Class clazz = (Class) ClassCache.resolveClass((ViewConfiguration.getPressedStateDuration() >> 16) + 330,
                            (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                            3 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                    byte padLength = (byte) padBytes.length;
                    Object[] name = new Object[1];
                    decodeBytes((short) 0, padLength, (byte) (padLength - 4), name);
                    method = clazz.getMethod((String) name[0], int.class);
                    ClassCache.cache.put(-528076414, method);
                }
                gridSize = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }

            char[] newChars = new char[charCount];
            int charCount2;
            // An odd count leaves one char without a partner; it is decoded alone by subtracting
            // maxValue, and the pair loop stops before it.
            if (charCount % 2 != 0) {
                charCount2 = charCount - 1;
                newChars[charCount2] = (char) (chars[charCount2] - maxValue);
            } else {
                charCount2 = charCount;
            }

            // Decodifica os caracteres em pares usando a tabela de chaves
            if (charCount2 > 1) {
                repeatKey.index = 0;
                while (repeatKey.index < charCount2) {
                    repeatKey.first = chars[repeatKey.index];
                    repeatKey.second = chars[repeatKey.index + 1];
                    // Equal pairs bypass the table and are shifted by maxValue like the odd tail.
                    if (repeatKey.first == repeatKey.second) {
                        newChars[repeatKey.index] = (char) (repeatKey.first - maxValue);
                        newChars[repeatKey.index + 1] = (char) (repeatKey.second - maxValue);
                    } else {
                        int position;
                        try {
                            // This method never assigns x0, x1, y0 or y1 itself; the reflective
                            // calls receive repeatKey, and the three branches below depend on
                            // those fields.
                            Object[] args = {repeatKey, repeatKey, (int) gridSize, repeatKey, repeatKey, (int) gridSize,
                                    repeatKey, repeatKey, (int) gridSize, repeatKey, repeatKey, (int) gridSize, repeatKey};
                            Object method = ClassCache.cache.get(-2038456327);
                            if (method == null) {
                                Class clazz = (Class) ClassCache.resolveClass(KeyEvent.getDeadChar(0, 0) + 350,
                                        (char) (KeyEvent.getMaxKeyCode() >> 16), KeyEvent.getDeadChar(0, 0) + 3);
                                Object[] name = new Object[1];
                                decodeBytes((short) 0, (byte) 2, (byte) 0, name);
                                method = clazz.getMethod((String) name[0], Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class);
                                ClassCache.cache.put(-2038456327, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }

                        // Three cases follow: a match of position with y0 takes one index from a
                        // second reflective call; x0 equal to y1 steps both columns back one
                        // place; otherwise the pair swaps columns.
                        if (position == repeatKey.y0) {
                            int firstIndex;
                            try {
                                Object[] args = {repeatKey, repeatKey, (int) gridSize, (int) gridSize, repeatKey, repeatKey,
                                        (int) gridSize, (int) gridSize, repeatKey, (int) gridSize, repeatKey};
                                Object method = ClassCache.cache.get(-781708921);
                                if (method == null) {
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    Class clazz = (Class) ClassCache.resolveClass(
                                            (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 148,
                                            (char) (23976 - MotionEvent.axisFromString("")),
                                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 21);
                                    Object[] name = new Object[1];
                                    decodeBytes((short) 0, (byte) 3, (byte) 0, name);
                                    method = clazz.getMethod((String) name[0], Object.class, Object.class, int.class, int.class,
                                            Object.class, Object.class, int.class, int.class, Object.class, int.class,
                                            Object.class);
                                    ClassCache.cache.put(-781708921, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw t;
                            }
                            int secondIndex = repeatKey.y1 * gridSize + repeatKey.y0;
                            newChars[repeatKey.index] = table[firstIndex];
                            newChars[repeatKey.index + 1] = table[secondIndex];
                        } else if (repeatKey.x0 == repeatKey.y1) {
                            // Adding gridSize - 1 before the modulo steps back one column with
                            // wraparound and no negative value, e.g. width 5, column 0 becomes 4.
                            repeatKey.x1 = (repeatKey.x1 + gridSize - 1) % gridSize;
                            repeatKey.y0 = (repeatKey.y0 + gridSize - 1) % gridSize;
                            int firstIndex = repeatKey.x0 * gridSize + repeatKey.x1;
                            int secondIndex = repeatKey.y1 * gridSize + repeatKey.y0;
                            newChars[repeatKey.index] = table[firstIndex];
                            newChars[repeatKey.index + 1] = table[secondIndex];
                        } else {
                            // Rectangle case: each char keeps its own row and takes the other's
                            // column (x0 with y0, y1 with x1).
                            int firstIndex = repeatKey.x0 * gridSize + repeatKey.y0;
                            int secondIndex = repeatKey.y1 * gridSize + repeatKey.x1;
                            newChars[repeatKey.index] = table[firstIndex];
                            newChars[repeatKey.index + 1] = table[secondIndex];
                        }
                    }
                    // Always advances by two, so index never lands on the odd tail slot that was
                    // filled before the loop.
                    repeatKey.index += 2;
                }
            }

            // The XOR covers all charCount chars, including the odd tail and equal pairs, so every
            // output path passes through it last.
            for (int i = 0; i < charCount; i++) {
                newChars[i] ^= 0x359a;
            }

            return new String(newChars);
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves through sneakyThrow unwrapped, so callers see
            // the original exception type.
            throw sneakyThrow(t);
        }
    }

    /**
     * Decode de parâmetros de Long String
     *
     * @param keyPair Semente da decodificação
     * @param chars Char[] de chars cifrados
     * @return Retorna a string decodificada
     */
    private static String decodeLongString(int keyPair, char[] chars) {
        // Turns each input char into a long through a reflective call that also receives key, XORs
        // it with keyLong ^ 0x6ebc84ab46842714L, then narrows each long to a char. key.seed starts
        // as keyPair; an empty chars array returns an empty string.
        try {
            Key key = new Key();
            key.seed = keyPair;
            int length = chars.length;
            long[] bitmap = new long[length];
            key.index = 0;

            // Nothing in this loop body assigns key.index, so progress through chars depends on
            // the reflective call that receives key.
            while (key.index < chars.length) {
                int index = key.index;
                char c = chars[key.index];
                long value;
                try {
                    Object[] args = {(int) c, key, key};
                    Object method = ClassCache.cache.get(-1997633376);
                    if (method == null) {
                        Class clazz = (Class) ClassCache.resolveClass((KeyEvent.getMaxKeyCode() >> 16) + 103,
                                (char) (TextUtils.indexOf("", '0') + 62234), 12 - View.MeasureSpec.getSize(0));
                        Object[] name = new Object[1];
                        decodeBytes((short) 0, (byte) 0, (byte) 0, name);
                        method = clazz.getMethod((String) name[0], int.class, Object.class, Object.class);
                        ClassCache.cache.put(-1997633376, method);
                    }
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }

                // The slot is taken from index, captured before the calls, so it stays correct
                // even if a call changes key.index.
                bitmap[index] = value ^ (keyLong ^ 0x6ebc84ab46842714L);

                try {
                    Object[] args = {key, key};
                    Object method = ClassCache.cache.get(80194443);
                    if (method == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class) ClassCache.resolveClass((ViewConfiguration.getLongPressTimeout() >> 16) + 456,
                                (char) (TextUtils.getOffsetAfter("", 0) + 2558),
                                36 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)))
                                .getMethod("", Object.class, Object.class);
                        ClassCache.cache.put(80194443, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }

            char[] decodedChars = new char[length];
            key.index = 0;

            while (key.index < chars.length) {
                // The cast keeps only the low 16 bits of each long, e.g. 0x10041 becomes 0x41.
                decodedChars[key.index] = (char) (int) bitmap[key.index];

                try {
                    // The second loop also depends on this call to move key.index forward.
                    Object[] args = {key, key};
                    Object method = ClassCache.cache.get(80194443);
                    if (method == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class) ClassCache.resolveClass((android.os.Process.myTid() >> 22) + 456,
                                (char) (2558 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 36))
                                .getMethod("", Object.class, Object.class);
                        ClassCache.cache.put(80194443, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }

            return new String(decodedChars);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodifica um nome a partir de {@link #padBytes}
     *
     * @param lengthSeed Define o tamanho do resultado
     * @param start Valor inicial
     * @param offset Posição inicial em {@link #padBytes}
     * @param objArr Recebe a string decodificada na posição 0
     */
    private static void decodeBytes(short lengthSeed, byte start, int offset, Object[] objArr) {
        // Produces 1 - 2 * lengthSeed bytes: the first is 105 - start, and each later byte
        // subtracts padBytes[index] from the previous value. With lengthSeed 0 the length is 1, so
        // the loop stores one byte and returns before reading padBytes.
        int index = offset * 4 + 4;
        byte[] bArray = padBytes;
        int length = 1 - lengthSeed * 2;
        int value = 105 - start;
        byte[] decoded = new byte[length];
        int count;
        if (bArray == null) {
            value = index + -length;
            count = 0;
            index++;
        } else {
            count = 0;
        }
        while (true) {
            decoded[count] = (byte) value;
            if (++count == length) {
                // String(byte[], int hibyte) sets each char to hibyte << 8 | (b & 0xff); with
                // hibyte 0 every byte maps to a char in 0 to 255.
                objArr[0] = new String(decoded, 0);
                return;
            }
            value += -bArray[index];
            index++;
        }
    }

    /**
     * Inicializa o estado das chaves usado na decodificação de String
     */
    static void initKeyState() {
        // Called from the static initializer; reassigning these later would change the output of
        // every following decodeString and decodeLongString call.
        keyChars = new char[]{};
        keyChar = '\u8301';
        keyLong = -7989961250224852499L;
    }

    /**
     * Relança qualquer Throwable sem declará-lo
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so a checked Throwable passes through without
        // being declared; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t) and never returns normally.
        throw (T) thrown;
    }
}
