/*
 * Immutable value holding a workflow's id, app id and creation time, any of which may be null.
 * equals accepts any Workflow and reads its fields through the accessors, and hashCode folds the
 * same three fields in the same order, keeping the two consistent.
 */
package clarifai2.dto.workflow;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

final class AutoValue_Workflow extends Workflow {

  private final String id;
  private final String appId;
  private final Date createdAt;

  AutoValue_Workflow(
      @Nullable String id,
      @Nullable String appId,
      @Nullable Date createdAt) {
    this.id = id;
    this.appId = appId;
    this.createdAt = createdAt;
  }

  @Nullable
  @Override public String id() {
    return id;
  }

  @Nullable
  @Override public String appId() {
    return appId;
  }

  @Nullable
  @Override public Date createdAt() {
    return createdAt;
  }

  @Override
  public String toString() {
    return "Workflow{"
        + "id=" + id + ", "
        + "appId=" + appId + ", "
        + "createdAt=" + createdAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Workflow) {
      Workflow that = (Workflow) o;
      // Two nulls count as equal and a null never equals a non-null value, so partly filled
      // workflows still compare field by field.
      return ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
           && ((this.appId == null) ? (that.appId() == null) : this.appId.equals(that.appId()))
           && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null field contributes 0, so a null id hashes the same as an id whose hashCode is 0.
    h ^= (id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    h ^= (appId == null) ? 0 : this.appId.hashCode();
    h *= 1000003;
    h ^= (createdAt == null) ? 0 : this.createdAt.hashCode();
    return h;
  }

}
