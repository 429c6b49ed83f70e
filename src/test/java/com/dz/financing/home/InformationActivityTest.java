/*
 * Fills in the personal-information screen as a user would, then checks the labels it shows and
 * the "person" object it sends, read back from LoanCalls.info under the user's id. choose taps a
 * row and then an option in the dialog that row opens. address works the three-wheel address
 * dialog and returns the label the screen then shows. The second test pins down how the wheels
 * relate: with no wheel turned, the first items give 浙江省杭州市上城区. Turning only the province to 1
 * gives 江苏省南京市玄武区, so city and area follow the new province.
 */
package com.dz.financing.home;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.LoanCalls;
import standin.State;

public class InformationActivityTest extends ScreenTest {

	static void choose(InformationActivity info, int row, int option) {
		tap(info.findViewById(row));
		tap(ShadowDialog.getLatestDialog().findViewById(option));
	}

	/** Opens the address dialog, turns its wheels to the items given (-1 leaves one alone) and taps sure. */
	static String address(InformationActivity info, int... items) {
		tap(info.findViewById(R.id.tv_address));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Waiting on the area wheel's children makes sure the wheels have items before
		// setCurrentItem is called.
		until(() -> ((WheelView) dialog.findViewById(R.id.wv_address_area)).getChildCount() > 0);
		int[] wheels = { R.id.wv_address_province, R.id.wv_address_city, R.id.wv_address_area };
		// The items map to province, city and area in that order. Fewer than three items leaves
		// the remaining wheels alone, and a negative value skips its wheel.
		for (int i = 0; i < items.length; i++) {
			if (items[i] >= 0) {
				((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(items[i]);
			}
		}
		tap(dialog.findViewById(R.id.btn_sure));
		return text(info, R.id.tv_address);
	}

	@Test
	public void completesThePersonalInformationAndGoesOnToWork() {
		State.User user = loggedIn("13811110021");
		InformationActivity info = start(InformationActivity.class);
		choose(info, R.id.tv_marriage, R.id.tv_yes);
		choose(info, R.id.tv_education, R.id.tv_degree_bachelor);
		assertEquals("江苏省苏州市吴中区", address(info, 1, 1, 1));
		((android.widget.EditText) info.findViewById(R.id.et_detailedAddress)).setText("人民路1号");
		choose(info, R.id.tv_house, R.id.tv_yes);
		choose(info, R.id.tv_car, R.id.tv_no);
		choose(info, R.id.tv_visa, R.id.tv_yes);
		assertEquals("已婚", text(info, R.id.tv_marriage));
		assertEquals("否", text(info, R.id.tv_car));

		tap(info.findViewById(R.id.tv_UploadPictures));
		assertEquals(AttachmentActivity.class.getName(), next(info).getComponent().getClassName());
		tap(info.findViewById(R.id.btn_next));
		// The sent data is waited on separately, because it is not checked to have arrived when
		// the screen finishes.
		until(info::isFinishing);
		assertEquals(WorkInformationActivity.class.getName(), next(info).getComponent().getClassName());
		until(() -> LoanCalls.info.containsKey(user.userId));
		JSONObject sent = LoanCalls.info.get(user.userId).optJSONObject("person");
		assertEquals("已婚", sent.optString("marriage"));
		assertEquals("本科", sent.optString("education"));
		assertEquals("江苏省", sent.optString("province"));
		assertEquals("苏州市", sent.optString("city"));
		assertEquals("吴中区", sent.optString("area"));
		assertEquals("人民路1号", sent.optString("detailedAddress"));
		assertEquals("是", sent.optString("house"));
		assertEquals("否", sent.optString("car"));
		assertEquals("是", sent.optString("visa"));
	}

	@Test
	public void theAddressReportedIsTheOneTheWheelsShow() {
		loggedIn("13811110022");
		InformationActivity info = start(InformationActivity.class);
		assertEquals("浙江省杭州市上城区", address(info));
		assertEquals("江苏省南京市玄武区", address(info, 1));
		assertEquals("浙江省宁波市海曙区", address(info, -1, 1));
		assertEquals("浙江省杭州市西湖区", address(info, -1, -1, 1));
		// The expected label has no area part, so a province and city with no area must still give
		// a label.
		assertEquals("广东省东莞市", address(info, 2));

		// Built directly to check setAddress: with null city and area, the first city under the
		// given province is used, as the expected 南京市 shows. The listener receives the three parts
		// as separate strings.
		AddressDialog dialog = new AddressDialog(info);
		final String[] picked = new String[1];
		dialog.setAddresskListener((province, city, area) -> picked[0] = province + city + area);
		dialog.setAddress("江苏省", null, null);
		dialog.show();
		final WheelView area = dialog.findViewById(R.id.wv_address_area);
		until(() -> area.getChildCount() > 0);
		area.setCurrentItem(1);
		tap(dialog.findViewById(R.id.btn_sure));
		assertEquals("江苏省南京市鼓楼区", picked[0]);
	}
}
