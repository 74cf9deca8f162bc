/*
 * A component that also reports a source and a target.
 */
package component;

import core.Component;
import core.Source;
import core.Target;

public interface ComponentSource extends Component {

	Source getSource();

	Target getTarget();

}
