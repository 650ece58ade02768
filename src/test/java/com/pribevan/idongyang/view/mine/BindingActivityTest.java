/*
 * Opens BindingActivity directly, types a fresh phone number, requests its code and reads that
 * code from the backend's record of sent SMS. It then taps next until the screen finishes, and
 * checks result code 100 and that both extras carry the phone and the code as typed.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A8, the phone-binding screen (which no screen starts): the phone and its SMS code are handed back. */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void thePhoneAndItsSmsCodeAreHandedBack() throws Exception {
		String phone = Accounts.newPhone();
		BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
		type(binding, R.id.phone_et, phone);
		tap(binding, R.id.reg_code);
		// Waits until the backend holds an SMS of type "1" for this phone, the same type the
		// register flow reads.
		Waits.until("the SMS", () -> BackendServer.sms(phone, "1") != null);
		String code = BackendServer.sms(phone, "1");
		type(binding, R.id.code_et, code);
		Waits.until("handed back", () -> {
			// Taps on each check, because the button may not act until the code request has been
			// answered.
			tap(binding, R.id.next_go_btn);
			return binding.isFinishing();
		});
		Intent result = shadowOf(binding).getResultIntent();
		assertEquals(100, shadowOf(binding).getResultCode());
		assertEquals(phone, result.getStringExtra("RegisterPhone"));
		assertEquals(code, result.getStringExtra("RegisterCode"));
	}
}
