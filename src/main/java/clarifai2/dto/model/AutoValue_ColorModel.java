/*
 * Concrete color model. It passes all seven values straight to its superclass and redefines equals
 * and hashCode over five of them, leaving out _outputInfo and client.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AutoValue_ColorModel extends $AutoValue_ColorModel {

  AutoValue_ColorModel(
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
    if (o instanceof ColorModel) {
      ColorModel that = (ColorModel) o;
      // Only id, name, createdAt, appID and modelVersion decide equality, so models that differ
      // solely in client or output info compare equal. Every accessor result is null-checked
      // first.
      return ((this.id() == null) ? (that.id() == null) : this.id().equals(that.id()))
          && ((this.name() == null) ? (that.name() == null) : this.name().equals(that.name()))
          && ((this.createdAt() == null) ? (that.createdAt() == null) : this.createdAt().equals(that.createdAt()))
          && ((this.appID() == null) ? (that.appID() == null) : this.appID().equals(that.appID()))
          && ((this.modelVersion() == null) ? (that.modelVersion() == null) : this.modelVersion().equals(that.modelVersion()));
    }
    return false;
  }

  /**
   * Uses the same five fields in the same order as equals, so equal models hash alike. Each round
   * multiplies by 1000003 and XORs in the field hash, or 0 for null. Both methods are final.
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
