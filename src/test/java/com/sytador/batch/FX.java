package com.sytador.batch;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.stage.Window;

/** Starts the JavaFX toolkit once and runs test code on its thread. */
public final class FX {
    static {
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    public interface Action {
        void run() throws Exception;
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        return start(callable).get(10, TimeUnit.SECONDS);
    }

    public static void run(Action action) throws Exception {
        call(() -> {
            action.run();
            return null;
        });
    }

    /** Runs a call that blocks in a nested event loop, such as a modal dialog. */
    public static <T> CompletableFuture<T> start(Callable<T> callable) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static Stream<Parent> showingRoots() {
        return Window.getWindows().stream().filter(Window::isShowing).map(window -> window.getScene().getRoot());
    }

    /** The button with this text in a showing window, or null. */
    public static Button button(String text) {
        return showingRoots().flatMap(root -> root.lookupAll(".button").stream()).map(node -> (Button) node)
                .filter(button -> text.equals(button.getText())).findFirst().orElse(null);
    }

    /** The node with this id in the showing window that holds one, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T lookup(String selector) {
        return (T) showingRoots().map(root -> root.lookup(selector)).filter(Objects::nonNull).findFirst().orElse(null);
    }
}
