/*
 * Tests the nag screen's text and buttons. purchaseLine opens the screen with FX.start, since it
 * blocks until closed, reads the limitation and purchase labels, and closes it with Try demo,
 * which must let openNagScreen return. The default locale is set to US for the whole class so
 * prices are formatted the same way on every machine, and it is restored afterwards.
 */
package com.sytador.batch.gui.nagscreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sytador.batch.FX;
import com.sytador.licensefx.core.LicenseFX;
import com.sytador.licensefx.model.License;
import com.sytador.licensefx.model.LicenseType;
import com.sytador.licensefx.model.Price;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NagScreenControllerTest {
    private static Locale locale;

    @BeforeAll
    static void useUSLocale() {
        locale = Locale.getDefault();
        // Currency symbols and decimals follow the default locale; under US, EUR 19 prints as
        // €19.00 and USD 9.5 as $9.50.
        Locale.setDefault(Locale.US);
    }

    @AfterAll
    static void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Opens the nag screen, returns its purchase line and closes it with Try demo. */
    private String purchaseLine(License license) throws Exception {
        CompletableFuture<Void> closed = FX.start(() -> {
            NagScreenController.openNagScreen("Only one file at a time.", "https://example.com/buy", license, new LicenseFX(1));
            return null;
        });
        FX.waitUntil(() -> FX.lookup("#purchaseLabel") != null);
        String line = FX.call(() -> {
            assertEquals("Only one file at a time.", FX.<Label>lookup("#limitationLabel").getText());
            return FX.<Label>lookup("#purchaseLabel").getText();
        });
        FX.run(() -> FX.button("Try demo").fire());
        closed.get(10, TimeUnit.SECONDS);
        return line;
    }

    @Test
    void showsThePriceOfTheLicenceAndTryDemoCloses() throws Exception {
        // A full licence gives a Purchase line with its price, an upgrade gives an Upgrade line,
        // and with no licence the price is left out.
        assertEquals("Purchase a licence for €19.00 to remove this limitation.",
                purchaseLine(new License(LicenseType.full, new Price("EUR", 19), null)));
        assertEquals("Upgrade your licence for $9.50 to remove this limitation.",
                purchaseLine(new License(LicenseType.upgrade, new Price("USD", 9.5), null)));
        assertEquals("Purchase a licence to remove this limitation.", purchaseLine(null));
    }

    @Test
    void enterCodeOpensTheActivationDialogAndStaysWhenItIsCancelled() throws Exception {
        CompletableFuture<Void> closed = FX.start(() -> {
            NagScreenController.openNagScreen("Demo", "https://example.com/buy", null, new LicenseFX(1));
            return null;
        });
        FX.waitUntil(() -> FX.button("Enter code") != null);
        // Fired through start because the activation dialog it opens blocks in a nested event
        // loop.
        FX.start(() -> {
            FX.button("Enter code").fire();
            return null;
        });
        FX.waitUntil(() -> FX.lookup("#codeField") != null);

        // This is the activation dialog's Cancel. The nag screen must stay open and openNagScreen
        // must not have returned, so it still has to be closed with Try demo.
        FX.run(() -> FX.button("Cancel").fire());
        assertNotNull(FX.call(() -> FX.lookup("#purchaseLabel")));
        assertFalse(closed.isDone());
        FX.run(() -> FX.button("Try demo").fire());
        closed.get(10, TimeUnit.SECONDS);
    }
}
