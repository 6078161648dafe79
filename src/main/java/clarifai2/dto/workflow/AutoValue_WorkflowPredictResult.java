/*
 * Immutable value pairing a workflow with a list of workflow results, either of which may be null.
 * equals and hashCode cover both fields null-safely and in the same order.
 */
package clarifai2.dto.workflow;

import java.util.List;

import org.jetbrains.annotations.Nullable;

final class AutoValue_WorkflowPredictResult extends WorkflowPredictResult {

  private final Workflow workflow;
  private final List<WorkflowResult> workflowResults;

  AutoValue_WorkflowPredictResult(
      @Nullable Workflow workflow,
      @Nullable List<WorkflowResult> workflowResults) {
    this.workflow = workflow;
    this.workflowResults = workflowResults;
  }

  @Nullable
  @Override public Workflow workflow() {
    return workflow;
  }

  @Nullable
  @Override public List<WorkflowResult> workflowResults() {
    return workflowResults;
  }

  @Override
  public String toString() {
    return "WorkflowPredictResult{"
        + "workflow=" + workflow + ", "
        + "workflowResults=" + workflowResults
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WorkflowPredictResult) {
      WorkflowPredictResult that = (WorkflowPredictResult) o;
      // Delegates to the workflow's own equals and to List.equals, which matches results element
      // by element, so the same results in a different order are not equal.
      return ((this.workflow == null) ? (that.workflow() == null) : this.workflow.equals(that.workflow()))
           && ((this.workflowResults == null) ? (that.workflowResults() == null) : this.workflowResults.equals(that.workflowResults()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Each step multiplies the running value by 1000003 and xors in a field hash, using 0 for
    // null; int overflow wraps silently.
    h ^= (workflow == null) ? 0 : this.workflow.hashCode();
    h *= 1000003;
    h ^= (workflowResults == null) ? 0 : this.workflowResults.hashCode();
    return h;
  }

}
