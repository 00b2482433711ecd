/*
 * Tests the home-screen widget end to end with the cloud and two gateways bound to the signed-in
 * owner. Placing it goes through Robolectric's widget manager with LauncherWidgetHost, so updates
 * sent to the provider reach the placed widget id. Because the widget's state lives in
 * WidgetService's static fields, setup resets them. until repeatedly idles the main looper, runs
 * every queued service start and sleeps briefly until a condition holds. Each service class gets
 * one controller kept in services. Grid cells come from WidgetService's factory, and a tap is
 * rebuilt from a cell's fill-in intent and delivered to ChangeStateService.
 */
package cn.calvito.lskj.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.service.ChangeStateService;
import cn.calvito.lskj.service.WidgetService;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * The home-screen widget, placed by the user while signed in: the cloud scenes of the
 * chosen gateway in its grid, a tap runs one, refresh and change gateway. The launcher's part
 * (showing the views, binding the grid's service, sending the taps' intents) is done here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherWidgetHost.class)
public class WidgetTest {
    /**
     * Thirty X characters that follow the scene part of each command the gateway receives.
     */
    private static final String XS = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
    private Hosts hosts;
    /**
     * A second gateway bound to the same owner, so change and pick have somewhere to move.
     */
    private GatewayStandIn second;
    /** One instance of each service, as Android keeps it while it runs. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Created on the first cells call and then reused, as a bound launcher keeps its factory.
     */
    private RemoteViewsService.RemoteViewsFactory factory;
    /**
     * Set by place, then read by widget and title.
     */
    private int widgetId;

    @Before
    public void start() throws Exception {
        // These static fields would otherwise carry the previous test's gateways, scenes, status
        // and position; -1 means no gateway has been chosen yet.
        WidgetService.netGatewayList = null;
        WidgetService.netSceneList = null;
        WidgetService.statusMap = null;
        WidgetService.currenPos = -1;
        hosts = Hosts.start();
        // Attached to the cloud and bound to the owner below, so the account lists two gateways.
        second = new GatewayStandIn("B1B2C3D4E5F60719");
        second.setTitle("卧室网关");
        hosts.cloud.attach(second);
        String token = hosts.loggedInOwner();
        hosts.cloud.bindGateway(Hosts.PHONE, second.getId(), true);
        // Sign-in data the widget reads to call the cloud on its own.
        PreferenceHelper.getInstance().putValue("login_user_name", Hosts.PHONE);
        PreferenceHelper.getInstance().putValue("login_password", Hosts.PASSWORD);
        PreferenceHelper.getInstance().putValue("login_token", token);
        // The gateway last chosen in the app (MyApplication.switchGateway keeps it for the widget).
        PreferenceHelper.getInstance().putValue("widget_old_gateway_id", hosts.gateway.getId());
    }

    @After
    public void stop() {
        hosts.stop();
    }

    private AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The user places the widget; it fills itself from the cloud. */
    private View place() {
        // createWidget runs the provider's update, and placing the widget has to turn the
        // notify_widget_enable flag on.
        widgetId = shadowOf(manager()).createWidget(MyAppWidgetProvider.class, R.layout.widget_view);
        assertTrue(PreferenceHelper.getInstance().getBoolean("notify_widget_enable"));
        return widget();
    }

    private View widget() {
        // Renders the latest RemoteViews that reached this widget id.
        return shadowOf(manager()).getViewFor(widgetId);
    }

    private String title() {
        return ((TextView) widget().findViewById(R.id.tv_widget_name_2)).getText().toString();
    }

    /** The grid as the launcher shows it: the widget's RemoteViewsService, bound, asked for cells. */
    private List<RemoteViews> cells() {
        if (factory == null) {
            // With a null intent, service returns the controller without setting a new intent.
            factory = ((WidgetService) service(WidgetService.class, null).get()).onGetViewFactory(new Intent());
        }
        // Reloads from WidgetService's static lists on every call, as a launcher does after a
        // data-changed notice, so cells always reflect the current state.
        factory.onDataSetChanged();
        List<RemoteViews> cells = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            cells.add(factory.getViewAt(i));
        }
        return cells;
    }

    private static String name(RemoteViews cell) {
        // Inflates the cell under a throwaway parent so its name view can be read.
        View view = cell.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(R.id.tv_gridview_name)).getText().toString();
    }

    /** A tap on a cell: the grid's template intent (ChangeStateService) filled in by the cell. */
    private void tap(RemoteViews cell) throws Exception {
        // The fill-in intent is private inside the cell's actions, so it is reached by reflection.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        Intent fillIn = null;
        for (Object action : (List<?>) actions.get(cell)) {
            // Keeps the first intent found and skips the rest of the actions.
            fillIn = fillIn != null ? fillIn : intentIn(action, 2);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeStateService.class);
        // With flags 0, fillIn merges the cell's extras but keeps the template's component,
        // ChangeStateService.
        intent.fillIn(fillIn, 0);
        service(ChangeStateService.class, intent).startCommand(0, 1);
    }

    /**
     * Searches the object's instance fields, superclasses included, for an Intent. It descends
     * into nested RemoteViews objects at most depth levels and returns null if it finds none.
     */
    private static Intent intentIn(Object o, int depth) throws IllegalAccessException {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(o);
                if (v instanceof Intent) {
                    return (Intent) v;
                }
                if (depth > 0 && v != null && v.getClass().getName().startsWith("android.widget.RemoteViews")) {
                    Intent found = intentIn(v, depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** Runs the app, handing the services it starts over as Android would, until the condition holds. */
    private void until(String what, BooleanSupplier done) throws Exception {
        // Gives each wait fifteen seconds; the failure message lists the widget's state to show
        // where it stalled.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out until " + what + " (title " + title() + ", gateways "
                        + (WidgetService.netGatewayList == null ? "-" : WidgetService.netGatewayList.size()) + ", scenes "
                        + (WidgetService.netSceneList == null ? "-" : WidgetService.netSceneList.size()) + ", at "
                        + WidgetService.currenPos + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
            }
            // Moves the paused main looper clock forward 50 ms so posted and delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            deliver();
            // A real sleep that lets background threads, such as network calls to the hosts, make
            // progress.
            Thread.sleep(10);
        }
    }

    private void deliver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Runs every service start queued so far, including ones queued by earlier starts in this
        // same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(type, intent).startCommand(0, 1);
        }
    }

    /**
     * Creates one controller per service class from the first intent it sees; later calls only
     * swap the intent, so the service's fields persist between starts.
     */
    private ServiceController<? extends Service> service(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        return intent == null ? controller : controller.withIntent(intent);
    }

    @Test
    public void theWidgetShowsTheGatewaysCloudScenesAndATapRunsOne() throws Exception {
        place();
        // Refresh loads the first gateway and its scenes from the cloud.
        widget().findViewById(R.id.tv_widget_refresh).performClick();
        until("the scenes are in", () -> "我的网关".equals(title()) && WidgetService.netSceneList != null
                && WidgetService.netSceneList.size() == 3);

        List<RemoteViews> cells = cells();
        assertEquals(3, cells.size());
        assertEquals("回家", name(cells.get(0)));
        assertEquals("睡眠", name(cells.get(2)));

        // A tap on the first cell sends scene 01 with the 02 form of the command to the gateway.
        tap(cells.get(0));
        until("the scene ran", () -> hosts.gateway.getReceivedCommands().contains("/C002/01-0-02" + XS));
        until("the cell shows it on", () -> Boolean.TRUE.equals(WidgetService.statusMap.get("01")));
        // The cells are rebuilt after the status changed, so this second tap carries the new state
        // and sends the 01 form.
        tap(cells().get(0));
        until("the scene ended", () -> hosts.gateway.getReceivedCommands().contains("/C002/01-0-01" + XS));
    }

    @Test
    public void refreshKeepsTheGatewayAndChangeMovesToTheNext() throws Exception {
        place();
        widget().findViewById(R.id.tv_widget_refresh).performClick();
        until("the first gateway shows", () -> "我的网关".equals(title()));

        // A second refresh must keep the same gateway; its toast confirms the refresh ran.
        widget().findViewById(R.id.tv_widget_refresh).performClick();
        until("the refresh is done", () -> "已刷新".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("我的网关", title());

        // Clicking the name moves to the next gateway and saves its id for the widget.
        widget().findViewById(R.id.tv_widget_name_2).performClick();
        until("the next gateway shows", () -> "卧室网关".equals(title()));
        assertEquals(second.getId(), PreferenceHelper.getInstance().getString("widget_old_gateway_id"));

        // With two gateways, a third move wraps back to the first.
        widget().findViewById(R.id.tv_widget_name_2).performClick();
        until("the first gateway shows again", () -> "我的网关".equals(title()));
    }

    @Test
    public void aTapBeforeTheWidgetKnowsItsGatewayOnlySaysSoAndRefreshes() throws Exception {
        place();
        // A tap intent that arrives before any gateway is loaded.
        Intent stale = new Intent(RuntimeEnvironment.getApplication(), ChangeStateService.class)
                .putExtra("SenceNum", "01").putExtra("turnOnOff", false);

        service(ChangeStateService.class, stale).startCommand(0, 1);

        // The toast is checked straight away, without idling, so it must be shown during
        // startCommand itself.
        assertEquals("网关数据错误，请刷新后再试一次", ShadowToast.getTextOfLatestToast());
        until("the refresh brought the gateway in", () -> "我的网关".equals(title()) && WidgetService.getCurrenGateway() != null);
        // No command for scene 01 of either form reached the gateway.
        assertTrue(hosts.gateway.getReceivedCommands().stream().noneMatch(c -> c.startsWith("/C002/01-0-")));
    }

    @Test
    public void theGatewayButtonOffersTheGatewaysAndShowsThePickedOne() throws Exception {
        // Grants the overlay permission before the picker is expected to appear.
        ShadowSettings.setCanDrawOverlays(true);
        place();
        widget().findViewById(R.id.tv_widget_refresh).performClick();
        until("the first gateway shows", () -> "我的网关".equals(title()));

        widget().findViewById(R.id.iv_widget_gateway).performClick();
        until("the picker shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = picker.getListView();
        // The gateway list order is not fixed, so this finds the index of the second gateway among
        // the two.
        int other = WidgetService.netGatewayList.get(0).getId().equals(second.getId()) ? 0 : 1;
        assertEquals("卧室网关", choices.getAdapter().getItem(other).toString());
        // Clicks that row as the list itself would, using the adapter's own view for it.
        choices.performItemClick(choices.getAdapter().getView(other, null, choices), other, other);

        until("the picked gateway shows", () -> "卧室网关".equals(title()));
        assertEquals(second.getId(), PreferenceHelper.getInstance().getString("widget_old_gateway_id"));
    }

    @Test
    public void movingToTheFirstGatewayShowsItsScenesOff() throws Exception {
        place();
        widget().findViewById(R.id.tv_widget_refresh).performClick();
        until("the scenes are in", () -> "我的网关".equals(title()) && WidgetService.getCurrenGateway() != null);
        // Turns scene 01 on for the first gateway.
        tap(cells().get(0));
        until("the cell shows it on", () -> Boolean.TRUE.equals(WidgetService.statusMap.get("01")));

        widget().findViewById(R.id.tv_widget_name_2).performClick();
        until("the other gateway shows", () -> "卧室网关".equals(title()));
        // The second gateway sits at index 0 of the list after the move.
        assertEquals(0, WidgetService.currenPos);

        // Reloading the grid for the new gateway resets the scene status, so 01 is now false.
        cells();
        assertEquals(Boolean.FALSE, WidgetService.statusMap.get("01"));
    }
}
