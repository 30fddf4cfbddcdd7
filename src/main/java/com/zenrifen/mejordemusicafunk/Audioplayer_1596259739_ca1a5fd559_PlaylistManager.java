package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Servicio que carga, expande y guarda la Playlist en un hilo aparte, y transmite
 * el resultado de cada acción mediante broadcasts locales.
 */
public class Audioplayer_1596259739_ca1a5fd559_PlaylistManager extends IntentService {
    /**
     * The four request actions start with getActionPrefix(). onHandleIntent matches them with
     * equals, so callers must send these exact strings.
     */
    private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.action.CANCEL";

    /**
     * Receivers must filter on these exact broadcast action strings. All of them use the same
     * prefix as the request actions.
     */
    private static final String PLAYLIST_LOADED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions. They only have to match between the intent
     * that sets them and the code that reads them.
     */
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private LocalBroadcastManager broadcaster;                            // Variable para transmitir mensajes sobre el estado de la ejecución del servicio.


    /**
     * These are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the service's worker thread.
     */
    private volatile PlaylistStatus status;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader fileStore;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * This is static, so it outlives each service instance. EXPAND and SAVE work on whatever the
     * last LOAD, EXPAND or setCurrentPlaylist stored.
     */
    private static Playlist currentPlaylist;



    public Audioplayer_1596259739_ca1a5fd559_PlaylistManager() {
        super("Audioplayer_1596259739_ca1a5fd559_PlaylistManager");
        // This sets only the in-memory status. The stored preference keeps its old value until the
        // first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }



    /**
     * The age limit is 0, so the file's age is never checked. Without this extra, onHandleIntent
     * would default to 86400000 ms (24 × 60 × 60 × 1000, one day).
     */
    static Intent createLoadIntent (Context context, String filename) {          // Crea el intent para cargar una playlist desde un fichero.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1596259739_ca1a5fd559_PlaylistManager.class);


        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);                       // Con el valor 0 no se comprueba la antigüedad de la playlist a cargar.

        return loadIntent;

    }




    /**
     * Método privado llamado cuando se ejecuta el servicio con la intención LOAD.
     *
     * @param filename           Nombre del fichero en el que está la playlist a cargar.
     * @param maxAgeMilliseconds Antigüedad máxima aceptada del fichero; 0 o menos no la comprueba.
     *
     * @return La Playlist leída, o null si no se pudo leer o está vencida.
     */

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist result = null;
        PlaylistStatus finalStatus = null;

        // The loader is kept in a field so onStartCommand and onDestroy can mark a read in
        // progress as cancelled.
        fileStore = new Playlist.PlaylistLoader();

        if ( fileStore != null) {                                                   // Se crea un objeto tipo PlaylistLoader para leer el fichero.

            long current;

       try {
            // The time is taken before the read, so time spent reading is not counted as file age.
            current = System.currentTimeMillis();

            fileStore.load(this, filename);                                     // Leer el fichero con los datos de la Playlist.
            // This returns null without setting a status, so LOADING stays from onHandleIntent.
            // The caller then checks isCancelled().
            if ( fileStore.isCancelled() || fileStore.hasFailed() ) {           // Si la lectura se canceló o falló,
                return result;                                                  // terminar el método en este caso.
            }
            // Example: current 90,000,000 and timestamp 10,000,000 give an age of 80,000,000 ms,
            // which is under the one-day limit of 86,400,000. A timestamp later than current gives
            // a negative age, which is treated as stale.
            long fileAge = current - fileStore.savedAt;                       // Calcular la antigüedad del fichero.
            if ( maxAgeMilliseconds > 0 &&                                      // Si se recibió un parámetro de antigüedad máxima mayor que cero y...
                    (fileAge < 0 || fileAge > maxAgeMilliseconds) ) {           // ...la antigüedad del fichero resultó negativa o mayor que el máximo permitido...
                setStatus(PlaylistStatus.STALE);                                // ...regresar un estado indicando que el fichero es muy antiguo,
                return result;                                                  // ...y terminar el método en este caso.
            }
            result = fileStore.getPlaylist(this);                            // Si el fichero se leyó y está dentro de la vigencia aceptada, crear el objeto tipo Playlist con los datos del fichero, y
            setStatus(PlaylistStatus.FRESH);                                    // regresar un estado indicando que el fichero está bien.


        }

        catch ( FileNotFoundException fnfE ) {                                  // Igualmente si el fichero no se encontró, se regresa un estado indicando dicha situación.
            finalStatus = PlaylistStatus.NOT_FOUND;
        }

        catch ( IOException ioE ) {                                             // Si hubo algún error al acceder al fichero, se regresa un estado indicando dicha situación.
            ioE.printStackTrace();
            finalStatus = PlaylistStatus.ERROR_LOADING;
        }

        finally {
            if ( finalStatus != null ) {                                        // Si se configuró el estado final, entonces asignarlo.
                setStatus(finalStatus);
            }
        }


    }

        return result;                                                          // Regresar el objeto Playlist si se pudo leer el fichero y está vigente, o null en caso contrario.

    }



    /**
     * This reads the stored status, not the instance field, so it needs no running service.
     * valueOf throws if the stored string is not a constant name, but saveStatusPref only ever
     * writes name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preference file name is the action prefix without its trailing dot. saveStatusPref
        // must build the same name.
        SharedPreferences statusPreferences = contextWrapper.getSharedPreferences(
                getActionPrefix().substring(0,getActionPrefix().length()-1),
                MODE_PRIVATE
        );

        if ( statusPreferences != null ) {
            if ( statusPreferences.contains("STATUS") ) {
                status = PlaylistStatus.valueOf(
                        statusPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
                );
            }
        }

        return status;
    }



    /**
     * The trailing dot is required. readStatus and saveStatusPref drop the last character to get
     * the preference file name.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ca1a5fd559.PlaylistManager.";
    }




    /**
     * This replaces the playlist that EXPAND and SAVE will use, without changing the stored
     * status.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }




    /**
     * A null playlist or a null or empty name reports ERROR_SAVING before any write is attempted.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The writer replaces the field so a CANCEL can reach it. onDestroy does not mark it
        // cancelled while status is SAVING.
        fileStore = new Playlist.PlaylistLoader(playlist);
        if ( fileStore == null ) {
            return;
        }

        try {
            fileStore.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver calling readStatus already sees
            // it.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException ex) {
            ex.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }




    /**
     * This updates the field and the stored value together. Callers set the status before
     * broadcasting because the broadcasts read status.name().
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusPref("STATUS", newStatus);
    }




    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }



    private void saveStatusPref(String key, PlaylistStatus state) {
        SharedPreferences statusPreferences = getSharedPreferences(
                getActionPrefix().substring(0,getActionPrefix().length()-1),
                MODE_PRIVATE);

        if (statusPreferences != null) {
            SharedPreferences.Editor statusPrefsEditor = statusPreferences.edit();
            if ( statusPrefsEditor != null ) {
                statusPrefsEditor.putString(key, state.name());
                // commit() writes synchronously. Every call here comes from onHandleIntent, on the
                // worker thread.
                statusPrefsEditor.commit();
            }
        }
    }



    /**
     * EXTRA_STATUS carries the status already set, so callers must call setStatus first. A null
     * file name or id is left out of the intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(PLAYLIST_ERROR_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if ( fileName != null ) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if ( playlistId != null ) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }



    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }




    /**
     * The is* checks read the stored value, which persists across service restarts until the next
     * setStatus.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {

        return readStatus(contextWrapper)     == PlaylistStatus.EXPANDING  ;
    }


    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status     == PlaylistStatus.LOADING  ||
                status     == PlaylistStatus.EXPANDING;

    }








    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status     == PlaylistStatus.SAVING   ||
                status     == PlaylistStatus.EXPANDING;

    }

    @Override
    public void onCreate() {
        super.onCreate();                                   // Llamar primero al método de la clase padre.
        // Every broadcast is sent from onHandleIntent, which only runs after onCreate has set
        // this.
        broadcaster = LocalBroadcastManager.getInstance(this);    // Se crea un objeto para transmitir mensajes hacia la actividad.
    }

    @Override
    public void onDestroy() {
        // While status is SAVING, a write in progress is not marked cancelled.
        if ( status != PlaylistStatus.SAVING ) {
            if ( fileStore != null  && (fileStore.isPending() || fileStore.isRunning()) ) {     // Si se está leyendo o escribiendo un fichero y se debe detener el servicio,
                fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;                       // entonces se cancela dicha lectura o escritura.
            }
        }
        if ( expander != null && (expander.isPending()  || expander.isRunning()) ) {            // Si se está expandiendo una Playlist y se debe detener el servicio, ..
            expander.cancel();                                                  // .. entonces se cancela dicha expansión.
        }

        super.onDestroy();
    }

    /**
     * Se ejecuta en un hilo interno por cada intent recibido. El intent indica qué acción debe
     * realizar el servicio y los parámetros que necesite dicha acción:
     *
     *  - Cargar la Playlist desde un fichero.
     *  - Expandirla.
     *  - Salvar la Playlist.
     * @param intent El mensaje contiene la acción a realizar y datos para ejecutar dicha acción.
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {                                   // Si se ejecuta el servicio para cargar la Playlist.
                // LOADING is stored before the name is checked, so isLoading reports true during
                // the read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing. createLoadIntent
                // always sets 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);             // Se lee el fichero y se obtiene un objeto tipo Playlist.
                // Cancellation is checked after the read. The cancelled flag, or a cancelled
                // expander left on this instance by an earlier EXPAND, also marks this load as
                // cancelled.
                if ( cancelled ||
                        ( fileStore != null && fileStore.isCancelled() ) ||
                        ( expander  != null && expander.isCancelled()  ) ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }
                // EXTRA_STATUS is STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING if the read
                // failed without throwing.
                if ( playlist == null ) {                                       // Si hubo error al leer el fichero o está vencido,

                    Intent messageIntent = new Intent();                                        // se transmite que la Playlist no se cargó.
                    messageIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                    messageIntent.addCategory("android.intent.category.DEFAULT");
                    messageIntent.putExtra(EXTRA_STATUS, status.name());
                    messageIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(messageIntent);                             // Se regresa el estado correspondiente.

                    return;
                }

                if ( playlist != null ) {                                       // Si el fichero se leyó correctamente,

                    Intent messageIntent = new Intent();                                        // se transmite que la Playlist se cargó.
                    messageIntent.setAction(PLAYLIST_LOADED_ACTION);
                    messageIntent.addCategory("android.intent.category.DEFAULT");

                    // currentPlaylist is set before its id goes into the broadcast.
                    currentPlaylist = playlist;                                 // se actualiza el valor de currentPlaylist.
                    AudioService.onPlaylistLoaded(playlist);                    // Se pasa la playlist cargada al servicio de audio.

                    messageIntent.putExtra(EXTRA_FILENAME, filename);
                    messageIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);

                    broadcaster.sendBroadcast(messageIntent);                     // Se transmite el nombre del fichero y el id de la Playlist.

                }
            }

            else if (ACTION_EXPAND.equals(action)) {                            // Si se ejecuta el servicio para expandir la Playlist cargada.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // This is a local copy, so later writes to currentPlaylist do not affect this run.
                Playlist playlist = currentPlaylist;

                if ( playlist == null ) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }

                String playlistId = playlist.id;

                // A missing extra gives 0, which is not a resource id, so getStringArray below
                // would throw Resources.NotFoundException. All four ids must be sent.
                int tracksResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test. With the save flag set, savePlaylist then
                // reports ERROR_SAVING.
                boolean shouldSave = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if ( cancelled ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);

                    return;
                }

                else if ( playlist != null ) {
                    Resources res = getResources();
                    if ( res != null ) {
                        // The expander is stored before expand() runs so a CANCEL received
                        // meanwhile can call cancel() on it.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if ( expander != null ) {
                            String[] tracksArray = res.getStringArray(tracksResId);
                            String[] titlesArray = res.getStringArray(titlesResId);
                            String[] descArray = res.getStringArray(descResId);
                            String[] trackTypesArray = res.getStringArray(trackTypesResId);

                            // These settings are copied so the expanded playlist keeps the loaded
                            // playlist's description, cache and metadata settings.
                            expander.description = playlist.description;
                            expander.metadataCacheEnabled = playlist.metadataCacheEnabled;
                            expander.playlistCacheEnabled = playlist.playlistCacheEnabled;

                            expander.inBuiltMetadataPolicy = playlist.inBuiltMetadataPolicy;
                            expandedPlaylist = expander.expand(tracksArray, titlesArray,
                                    descArray, trackTypesArray).build();


                        }
                    }
                }

                // This check comes before the success check, so a cancelled expansion reports
                // CANCELLED_EXPANDING even if expand() returned a result.
                if ( expander != null && expander.isCancelled() ) {  // Si se canceló la expansión, ....
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                    return;
                }

                if ( expandedPlaylist != null ) {               // La playlist se expandió correctamente.
                    // The order is: store EXPANDED, notify AudioService, then replace
                    // currentPlaylist and broadcast.
                    setStatus(PlaylistStatus.EXPANDED);       // Primero actualizar estatus a expandido
                    AudioService.onPlaylistExpanded(expandedPlaylist);       // y avisar al servicio de audio.
                    if ( expandedPlaylist != null ) {
                        Intent messageIntent = new Intent();

                        messageIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                        messageIntent.addCategory("android.intent.category.DEFAULT");

                        currentPlaylist = expandedPlaylist;                         // se guarda la Playlist expandida como currentPlaylist.
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);


                        broadcaster.sendBroadcast(messageIntent);      // Se transmite mensaje indicando que se expandió la Playlist.

                    }

                    // Saving comes after the broadcast. savePlaylist overwrites EXPANDED with
                    // SAVING, then SAVED or ERROR_SAVING.
                    if ( shouldSave ) {                                         // y guardar la Playlist si se configuró dicha acción...
                        savePlaylist(expandedPlaylist, filename);               // La instrucción savePlaylist setea el estado en la rutina

                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }

            else if (ACTION_SAVE.equals(action)) {                              // Si se ejecuta el servicio para salvar la Playlist actual.
                // A null currentPlaylist or file name turns this into ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));


            }

            else if ( ACTION_CANCEL.equals(action) ) {                          // Si se ejecuta el servicio para detener la carga o expansión del objeto Playlist.
                // do nothing: cancellation is processed in onStartCommand()
            }
        }
    }


    /**
     * This runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( intent != null ) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {                                 // Si se recibió el servicio para detener la carga o expansión del objeto Playlist.

                // Nothing here resets the flag, so every later LOAD or EXPAND on this instance is
                // reported as cancelled.
                cancelled = true;

                if ( fileStore != null ) {
                    fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if ( expander != null ) {
                    expander.cancel();
                }

                // stopSelf() leads to onDestroy, which cancels any active read or expansion.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }


}
