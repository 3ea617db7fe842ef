/*
 * Checks static helpers that need no backend or activity: the input validators, the mapping of
 * local and server error codes to display text, the location-type labels, and the per-model
 * feature rules in FunctionType. Each assertion depends only on the helper's own patterns and
 * tables, so a failure here points at those tables rather than at the network code.
 */
package com.pellerex.zoobii.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellerex.zoobii.utils.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBConstantsTest {

	@Test
	public void validatorsFollowTheirRules() {
		assertTrue(FBConstants.phoneIsValid("13800000000"));
		// Both numbers have eleven digits and differ only in their prefix, so the phone rule is
		// judged on the prefix; the "+86" form is refused as well.
		assertFalse(FBConstants.phoneIsValid("15400000000"));
		assertFalse(FBConstants.phoneIsValid("+8613800000000"));
		assertTrue(FBConstants.emailIsValid("a.b@example.com"));
		assertFalse(FBConstants.emailIsValid("a@b"));
		assertTrue(FBConstants.deviceNumIsValid("12345678901234567890"));
		// A 21-digit contact IMEI is refused, while a 20-digit device number passes its own
		// validator above.
		assertFalse(FBConstants.contactIMEIIsValid("123456789012345678901"));
		assertFalse(FBConstants.contactNameIsValid(""));
	}

	@Test
	public void errorTextsCoverLocalAndServerCodes() {
		assertEquals("网络错误", FBConstants.getErrorText(FBConstants.KConnectErrorNetWork));
		assertEquals("密码错误", FBConstants.getErrorText(FBConstants.E_REQUEST_PWD_ERROR));
		// 403 has no entry of its own and falls through to the unknown-error text, just as -1
		// below falls back to the GPS label.
		assertEquals("未知错误", FBConstants.getErrorText(403));
		assertEquals("基站", FBConstants.creatLocationTypeStringString(FBConstants.KStaticBaseStation));
		assertEquals("GPS", FBConstants.creatLocationTypeStringString(-1));
	}

	@Test
	public void modelRulesGrantFeaturesPerModel() {
		assertTrue(FunctionType.allowFunctionWithDeivceType(FunctionType.ReplayControl, FunctionType.A9));
		// Model names are matched case-sensitively: lowercase "a9" is not granted what A9 is.
		assertFalse(FunctionType.allowFunctionWithDeivceType(FunctionType.ReplayControl, "a9"));
		assertTrue(FunctionType.allowFunctionWithDeivceType(FunctionType.SupportProofRemove, FunctionType.D3C));
		// A null model gets a per-feature answer, not a blanket refusal: Speeding is allowed with
		// null but Record is not.
		assertTrue(FunctionType.allowFunctionWithDeivceType(FunctionType.Speeding, null));
		assertFalse(FunctionType.allowFunctionWithDeivceType(FunctionType.Speeding, FunctionType.A5C3));
		assertFalse(FunctionType.allowFunctionWithDeivceType(FunctionType.Record, null));
	}
}
