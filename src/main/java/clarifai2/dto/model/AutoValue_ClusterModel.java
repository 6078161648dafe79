/*
 * Concrete cluster model. Its constructor hands all seven values unchanged to its superclass, and
 * it redefines equality so that _outputInfo and client no longer take part.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AutoValue_ClusterModel extends $AutoValue_ClusterModel {

  AutoValue_ClusterModel(
      @NotNull String id,
      @Nullable String name,
      @Nullable Date createdAt,
      @Nullable String appID,
      @Nullable ModelVersion modelVersion,
      @Nullable OutputInfo _outputInfo,
      @NotNull ClarifaiClient client) {
    super(id, name, createdAt, appID, modelVersion, _outputInfo, client);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClusterModel) {
      ClusterModel that = (ClusterModel) o;
      // Compares only id, name, createdAt, appID and modelVersion, so two models that differ only
      // in client or output info are equal. Each accessor is null-checked before equals is called
      // on it.
      return ((this.id() == null) ? (that.id() == null) : this.id().equals(that.id()))
          && ((this.name() == null) ? (that.name() == null) : this.name().equals(that.name()))
          && ((this.createdAt() == null) ? (that.createdAt() == null) : this.createdAt().equals(that.createdAt()))
          && ((this.appID() == null) ? (that.appID() == null) : this.appID().equals(that.appID()))
          && ((this.modelVersion() == null) ? (that.modelVersion() == null) : this.modelVersion().equals(that.modelVersion()));
    }
    return false;
  }

  /**
   * Hashes the same five fields as equals, in the same order, multiplying by 1000003 and XORing
   * each hash, with null counting as 0. This method and equals are final, so no subclass can break
   * their pairing.
   */
  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (this.id() == null) ? 0 : this.id().hashCode();
    h *= 1000003;
    h ^= (this.name() == null) ? 0 : this.name().hashCode();
    h *= 1000003;
    h ^= (this.createdAt() == null) ? 0 : this.createdAt().hashCode();
    h *= 1000003;
    h ^= (this.appID() == null) ? 0 : this.appID().hashCode();
    h *= 1000003;
    h ^= (this.modelVersion() == null) ? 0 : this.modelVersion().hashCode();
    return h;
  }

}
