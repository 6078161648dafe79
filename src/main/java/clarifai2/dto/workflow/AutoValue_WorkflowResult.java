/*
 * Immutable value for one workflow result: a status, an input and a list of model outputs carrying
 * predictions, each of which may be null. equals accepts any WorkflowResult and reads its fields
 * through the accessors, and hashCode mixes the same three fields in the same order.
 */
package clarifai2.dto.workflow;

import clarifai2.dto.ClarifaiStatus;
import clarifai2.dto.input.ClarifaiInput;
import clarifai2.dto.model.output.ClarifaiOutput;
import clarifai2.dto.prediction.Prediction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

final class AutoValue_WorkflowResult extends WorkflowResult {

  private final ClarifaiStatus status;
  private final ClarifaiInput input;
  private final List<ClarifaiOutput<Prediction>> predictions;

  /**
   * Arguments are stored as passed, with no null checks, so callers may leave any part unset.
   */
  AutoValue_WorkflowResult(
      @Nullable ClarifaiStatus status,
      @Nullable ClarifaiInput input,
      @Nullable List<ClarifaiOutput<Prediction>> predictions) {
    this.status = status;
    this.input = input;
    this.predictions = predictions;
  }

  @Nullable
  @Override public ClarifaiStatus status() {
    return status;
  }

  @Nullable
  @Override public ClarifaiInput input() {
    return input;
  }

  @Nullable
  @Override public List<ClarifaiOutput<Prediction>> predictions() {
    return predictions;
  }

  @Override
  public String toString() {
    return "WorkflowResult{"
        + "status=" + status + ", "
        + "input=" + input + ", "
        + "predictions=" + predictions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WorkflowResult) {
      WorkflowResult that = (WorkflowResult) o;
      // Fields are compared in declaration order and the chain stops at the first mismatch;
      // predictions compare through List.equals, so the order of outputs matters.
      return ((this.status == null) ? (that.status() == null) : this.status.equals(that.status()))
           && ((this.input == null) ? (that.input() == null) : this.input.equals(that.input()))
           && ((this.predictions == null) ? (that.predictions() == null) : this.predictions.equals(that.predictions()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Starting from 1, this step gives 1000003 xor the status hash, or exactly 1000003 when status
    // is null.
    h ^= (status == null) ? 0 : this.status.hashCode();
    h *= 1000003;
    h ^= (input == null) ? 0 : this.input.hashCode();
    h *= 1000003;
    h ^= (predictions == null) ? 0 : this.predictions.hashCode();
    return h;
  }

}
