package com.normelor.dev.pro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Android host's part under Robolectric, for the start and the tests: it binds the real
 * services, runs the services that the app starts, gives every media source a duration, and
 * serves HTTP on 127.0.0.1.
 */
final class Host
{
  /**
   * The length in ms (125 s) that every media source reports.
   */
  static final int DURATION = 125000;

  /**
   * Must stay above the bind fields, because field initializers run in order and bind uses app.
   */
  final Application app = RuntimeEnvironment.getApplication();
  final Map<String, Service> services = new HashMap<>();
  final AudioService audioService = (AudioService)bind(AudioService.class);
  final AudioCacheService cacheService = (AudioCacheService)bind(AudioCacheService.class);
  HttpServer server;
  ActivityController<Audio109894> controller;
  private int startId;

  Host()
  {
    // Every data source gets DURATION ms and a preparation delay of 0.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
  }

  /**
   * Creates the service and registers its binder, so the app's bindService reaches this instance.
   * The map lets idle find it again.
   */
  private Service bind(Class<? extends Service> cls)
  {
    Service service = Robolectric.buildService(cls).create().get();
    services.put(cls.getName(), service);
    Intent intent = new Intent(app, cls);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(app, cls), service.onBind(intent));
    return service;
  }

  // A connected network and mounted external storage.
  Host online()
  {
    // Network checks then see a connected Wi-Fi.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    return this;
  }

  // Gives the player service a playlist of these paths under the test server, which the screen adopts.
  Host playlist(String... paths) throws Exception
  {
    // Port 0 picks a free port, which url reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A pool, so a stalled handler does not hold up other requests.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    String[] urls = new String[paths.length];
    for (int n = 0; n < paths.length; n++) {
      urls[n] = url(paths[n]);
    }
    // Each title is the same as its path.
    audioService.setPlaylist(new Playlist(paths, urls));
    return this;
  }

  // Answers path with this content type and body.
  void serve(String path, String type, byte[] body)
  {
    server.createContext(path, exchange -> {
      exchange.getResponseHeaders().add("Content-Type", type);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
  }

  String url(String path)
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  Audio109894 launch()
  {
    controller = Robolectric.buildActivity(Audio109894.class).create().start().resume().visible();
    idle();
    return controller.get();
  }

  // Delivers posts and broadcasts, and runs the services that the app started, until none is left.
  void idle()
  {
    Intent intent;
    // Repeats until no start request is left, since a started service may start another.
    do {
      shadowOf(Looper.getMainLooper()).idle();
      intent = shadowOf(app).getNextStartedService();
      // The bound services are the host's own; their bind intents are listed here too.
      if (intent != null && !bound(intent)) {
        String name = intent.getComponent().getClassName();
        // A started service is created once and then reused.
        Service service = services.computeIfAbsent(name, key -> {
          try {
            return Robolectric.buildService(Class.forName(key).asSubclass(Service.class)).create().get();
          } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
          }
        });
        // Start ids keep counting up across calls.
        service.onStartCommand(intent, 0, ++startId);
      }
    } while (intent != null);
  }

  private boolean bound(Intent intent)
  {
    String name = intent.getComponent().getClassName();
    return name.equals(AudioService.class.getName()) || name.equals(AudioCacheService.class.getName());
  }

  // Waits for background work (downloads, tasks, pictures) until the condition holds.
  void await(BooleanSupplier condition) throws InterruptedException
  {
    // Gives up after 500 rounds of 20 ms, about 10 s.
    for (int n = 0; !condition.getAsBoolean(); n++) {
      if (n == 500) { fail("timed out"); }
      Thread.sleep(20);
      idle();
    }
  }

  TextView row(int position, int id)
  {
    // getChildAt counts visible children, so this matches the row only while the list is scrolled
    // to the top.
    return (TextView)controller.get().getListView().getChildAt(position).findViewById(id);
  }

  // The context menu of a row, as a long press builds it, and the choice of one of its items.
  ContextMenu menu(int position)
  {
    ListView list = controller.get().getListView();
    ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(app);
    // Built the way a long press builds it, with the row's menu info.
    controller.get().onCreateContextMenu(menu, list, info(position));
    return menu;
  }

  void choose(int position, int itemId)
  {
    // The item carries the row's info, as an item from a long-pressed row does.
    controller.get().onContextItemSelected(new RoboMenuItem(itemId)
    {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo()
      {
        return info(position);
      }
    });
  }

  private AdapterView.AdapterContextMenuInfo info(int position)
  {
    View row = controller.get().getListView().getChildAt(position);
    // position doubles as the id, matching getItemId.
    return new AdapterView.AdapterContextMenuInfo(row, position, position);
  }
}
