/*
 * Pins the address rules of AddressParser with examples. A recipient must be a number at the sms
 * domain, a sender is taken out of its angle brackets, and number filtering keeps only digits and
 * plus.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AddressParserTest {

	@Test
	void recipientsMustBeANumberAtSms() {
		assertTrue(AddressParser.verifyToAddress("5550100@sms"));
		// Plus, hyphens, star and hash are accepted in the number, with or without a display name.
		// A letter, another domain, an unclosed bracket or a space makes it fail.
		assertTrue(AddressParser.verifyToAddress("<+54-11-5550100@sms>"));
		assertTrue(AddressParser.verifyToAddress("Juan <*#123@sms>"));
		assertFalse(AddressParser.verifyToAddress("juan@sms"));
		assertFalse(AddressParser.verifyToAddress("5550100@example.com"));
		assertFalse(AddressParser.verifyToAddress("<5550100@sms"));
		assertFalse(AddressParser.verifyToAddress("555 0100@sms"));
		assertEquals("+54-11-5550100", AddressParser.getPhoneFromAddress("<+54-11-5550100@sms>"));
	}

	@Test
	void senderIsTakenFromItsAngleBrackets() {
		assertEquals("sms@gateway.example", AddressParser.getRawMailAddress("<sms@gateway.example>"));
		assertEquals("sms@gateway.example", AddressParser.getRawMailAddress("Gateway < sms@gateway.example >"));
		assertEquals("sms@gateway.example", AddressParser.getRawMailAddress("sms@gateway.example"));
		assertNull(AddressParser.getRawMailAddress("sms@gateway.example>"));
		assertTrue(AddressParser.verifyFromAddress("<5550100@sms>"));
		assertFalse(AddressParser.verifyFromAddress("<sms@gateway.example>"));
	}

	@Test
	void onlyDigitsAndPlusAreKeptOfANumber() {
		// "<+54 (11) 5555-0100@sms>" keeps +, 54, 11, 5555 and 0100, giving "+541155550100". An
		// address with no digits gives the empty string.
		assertEquals("+541155550100", AddressParser.filterOnlyNumbers("<+54 (11) 5555-0100@sms>"));
		assertEquals("", AddressParser.filterOnlyNumbers("nadie@sms"));
	}
}
