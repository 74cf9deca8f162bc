/*
 * Passes every accepted exception to AcraApplication.reportSilentException, for use wherever a
 * Consumer<Exception> callback is expected.
 */
package ui;

import com.gartetec.tuner.AcraApplication;

import java.util.function.Consumer;

public final class ExceptionConsumer implements Consumer<Exception> {
  @Override
  public void accept(Exception e) {
    AcraApplication.reportSilentException(e);
  }
}
