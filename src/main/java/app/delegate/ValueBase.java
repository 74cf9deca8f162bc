/*
 * Empty, package-private abstract base that only inherits StateBase for delegate values.
 */
package app.delegate;

import app.state.StateBase;

abstract class ValueBase extends StateBase {
}
