/*
 * Base class for queued units of work, each carrying an id, a WorkSpec and a set of tags that have
 * no setters. The nested builder creates the id and spec up front and tags the request with the
 * worker class name. Subclasses supply buildInternal and self. build checks an expedited request
 * against its constraints, then switches the builder to a fresh id and a copy of the spec.
 */
package work;

import android.os.Build;

import androidx.work.Data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import model.WorkSpec;

public abstract class WorkRequest {
    private Set tags;
    private WorkSpec workSpec;
    private UUID workId;

    protected WorkRequest(UUID workId, WorkSpec workSpec, Set tags) {
        this.workId = workId;
        this.workSpec = workSpec;
        this.tags = tags;
    }

    public String getStringId() {
        return this.workId.toString();
    }

    public Set getTags() {
        return this.tags;
    }

    public WorkSpec getWorkSpec() {
        return this.workSpec;
    }

    public abstract static class WorkRequestBuilder {
        WorkSpec workSpec;
        UUID workId = UUID.randomUUID();
        Set tags = new HashSet();
        boolean initialDelaySet = false;
        Class workerClass;

        WorkRequestBuilder(Class workerClass) {
            this.workerClass = workerClass;
            // The spec id is the same string as workId, which keeps the two in step.
            this.workSpec = new WorkSpec(this.workId.toString(), workerClass.getName());
            addTag(workerClass.getName());
        }

        public final WorkRequestBuilder addTag(String tag) {
            this.tags.add(tag);
            return self();
        }

        public final WorkRequest build() {
            WorkRequest workRequest = buildInternal();
            // Read after buildInternal, so the check sees the constraints that the spec holds at
            // build time.
            Constraints constraints = this.workSpec.constraints;
            // Content triggers count only on API 24 and above. Device idle, battery not low and
            // charging count at every level.
            boolean hasUnsupportedConstraints = (Build.VERSION.SDK_INT >= 24 && constraints.hasContentUriTriggers()) || constraints.requiresDeviceIdle() || constraints.requiresBatteryNotLow() || constraints.requiresCharging();
            // Only expedited specs are checked; network and storage constraints never trigger the
            // error.
            if (this.workSpec.expedited && hasUnsupportedConstraints) {
                throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
            }
            // A fresh id and spec copy so that the builder can be reused for another request
            this.workId = UUID.randomUUID();
            this.workSpec = new WorkSpec(this.workSpec);
            // The copied spec gets the new id, so the builder's spec and workId match again for
            // the next request.
            this.workSpec.id = this.workId.toString();
            return workRequest;
        }

        abstract WorkRequest buildInternal();

        public final WorkRequestBuilder setConstraints(Constraints constraints) {
            this.workSpec.constraints = constraints;
            return self();
        }

        public final WorkRequestBuilder setInputData(Data data) {
            this.workSpec.input = data;
            return self();
        }

        abstract WorkRequestBuilder self();

    }
}
