package com.solmetra.dialback;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.solmetra.dialback.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.solmetra.dialback.SelfTabTest.dialog;
import static com.solmetra.dialback.SelfTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepositTest extends AppTestSupport {

	private final Application app = DialBackApplication.application;
	private DepositActivity a;
	private String phone;

	private String uuid() throws Exception {
		phone = newPhone();
		String uuid = loggedIn(phone);
		a = Robolectric.buildActivity(DepositActivity.class).setup().get();
		return uuid;
	}

	private void deposit(String card, final String message) throws Exception {
		((EditText) a.findViewById(R.id.eidt_deposit_pwd)).setText(card);
		a.findViewById(R.id.btn_deposit).performClick();
		waitFor(() -> dialog(message) != null);
		dialog(message).findViewById(R.id.dialog_positive).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void cardDepositRaisesBalanceShownInSelfTab() throws Exception {
		uuid();
		deposit("100000000001", a.getString(R.string.deposit_success, "50.00"));
		assertEquals("", text(a, R.id.eidt_deposit_pwd));
		deposit("100000000001", a.getString(R.string.deposit_error_used));
		final MainActivity main = SelfTabTest.main();
		waitFor(() -> "50.00".equals(text(main, R.id.txt_money_left)));
	}

	@Test
	public void badCardsRefused() throws Exception {
		String uuid = uuid();
		a.findViewById(R.id.btn_deposit).performClick();
		assertEquals(a.getString(R.string.deposit_error_empty_pwd), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		deposit("999", a.getString(R.string.deposit_error_pwd));
		deposit("100000000004", a.getString(R.string.deposit_error_used));
		deposit("100000000005", a.getString(R.string.deposit_error_invalid));
		assertEquals("0.00", HttpUtils.balance(uuid).getResponse().getContent().getBalance());
	}

	@Test
	public void pointsExchangedUntilTooFew() throws Exception {
		String uuid = uuid();
		StandInServer.start().givePoints(phone, 4500);
		a.findViewById(R.id.btn_2000_point).performClick();
		waitFor(() -> dialog(a.getString(R.string.point_success, 2000, 20, "2500")) != null);
		a.findViewById(R.id.btn_2500_point).performClick();
		waitFor(() -> dialog(a.getString(R.string.point_success, 2500, 30, "0")) != null);
		a.findViewById(R.id.btn_2000_point).performClick();
		waitFor(() -> a.getString(R.string.server_error, "积分不足").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50.00", HttpUtils.balance(uuid).getResponse().getContent().getBalance());
	}

	@Test
	public void flowAndAlipayOpenTheirScreens() throws Exception {
		uuid();
		a.findViewById(R.id.btn_flow_deposit).performClick();
		Intent flow = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), flow.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, flow).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains(a.getString(R.string.label_flow_deposit)));
		a.findViewById(R.id.btn_zhifubao).performClick();
		Intent alipay = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhifubaoActivity.class.getName(), alipay.getComponent().getClassName());
		final ZhifubaoActivity z = Robolectric.buildActivity(ZhifubaoActivity.class, alipay).setup().get();
		int orders = StandInServer.start().orderCount();
		z.findViewById(R.id.btn_pay_30).performClick();
		waitFor(() -> text(z, R.id.txt_pay_result).length() > 0);
		assertEquals(orders + 1, StandInServer.start().orderCount());
		assertTrue(text(z, R.id.txt_pay_result).matches(z.getString(R.string.screen_zhifubao_unpaid, "\\d+")));
	}
}
