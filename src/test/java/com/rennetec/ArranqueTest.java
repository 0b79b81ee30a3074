/*
 * Checks that the launcher opens Login and that an empty user name stops with a warning before any
 * address is stored or screen started.
 */
package com.rennetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class ArranqueTest extends CrmTestBase {

	@Test
	public void elLanzadorAbreLoginQueAvisaDelLoginVacioSinPeticion() {
		VariablesGlobales.URLCRM = null;
		Login login = entrar("", "clave1");

		assertEquals("Debe de insertar un login", aviso());
		assertNull(VariablesGlobales.URLCRM);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
