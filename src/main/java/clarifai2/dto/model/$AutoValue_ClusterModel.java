/*
 * Holds a ClusterModel's seven values: id, name, creation date, app ID, model version, output info
 * and client. Accessors return the stored fields, toString lists all seven, and equals and
 * hashCode read the same seven, so they stay consistent. The nested Builder collects values one
 * setter at a time, either from scratch or seeded from an existing model. Its build() checks that
 * id and client are set and then passes all values, in declaration order, to construct an
 * AutoValue_ClusterModel.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class $AutoValue_ClusterModel extends ClusterModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * Only id and client are required. A null for either throws NullPointerException naming that
   * field, while the other five may be null and are stored as given.
   */
  $AutoValue_ClusterModel(
      String id,
      @Nullable String name,
      @Nullable Date createdAt,
      @Nullable String appID,
      @Nullable ModelVersion modelVersion,
      @Nullable OutputInfo _outputInfo,
      ClarifaiClient client) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.createdAt = createdAt;
    this.appID = appID;
    this.modelVersion = modelVersion;
    this._outputInfo = _outputInfo;
    if (client == null) {
      throw new NullPointerException("Null client");
    }
    this.client = client;
  }

  @NotNull
  @Override
  public String id() {
    return id;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public Date createdAt() {
    return createdAt;
  }

  @Nullable
  @Override
  public String appID() {
    return appID;
  }

  @Nullable
  @Override
  public ModelVersion modelVersion() {
    return modelVersion;
  }

  /**
   * Package-private, like client(), so only code in clarifai2.dto.model can read the output info.
   */
  @Nullable
  @Override
  OutputInfo _outputInfo() {
    return _outputInfo;
  }

  @NotNull
  @Override
  ClarifaiClient client() {
    return client;
  }

  @Override
  public String toString() {
    return "ClusterModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  /**
   * Accepts any ClusterModel, not only this class, and reads the other side through its accessors.
   * Nullable fields match when both are null, and id and client are compared directly because the
   * constructor never lets them be null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClusterModel) {
      ClusterModel that = (ClusterModel) o;
      return (this.id.equals(that.id()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()))
           && ((this.appID == null) ? (that.appID() == null) : this.appID.equals(that.appID()))
           && ((this.modelVersion == null) ? (that.modelVersion() == null) : this.modelVersion.equals(that.modelVersion()))
           && ((this._outputInfo == null) ? (that._outputInfo() == null) : this._outputInfo.equals(that._outputInfo()))
           && (this.client.equals(that.client()));
    }
    return false;
  }

  /**
   * Starts at 1, then for each field in declaration order multiplies by 1000003 (wrapping on int
   * overflow) and XORs in that field's hash, with null counting as 0. After the id step, h is
   * 1000003 ^ id.hashCode().
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (this.name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (this.createdAt == null) ? 0 : this.createdAt.hashCode();
    h *= 1000003;
    h ^= (this.appID == null) ? 0 : this.appID.hashCode();
    h *= 1000003;
    h ^= (this.modelVersion == null) ? 0 : this.modelVersion.hashCode();
    h *= 1000003;
    h ^= (this._outputInfo == null) ? 0 : this._outputInfo.hashCode();
    h *= 1000003;
    h ^= this.client.hashCode();
    return h;
  }

  /**
   * Mutable collector whose setters accept anything, even null for id or client; checking waits
   * until build().
   */
  static final class Builder implements ClusterModel.Builder {
    private String id;
    private String name;
    private Date createdAt;
    private String appID;
    private ModelVersion modelVersion;
    private OutputInfo _outputInfo;
    private ClarifaiClient client;
    Builder() {
    }
    /**
     * Seeds every field from an existing model, so a caller can change a few values and build a
     * variant.
     */
    Builder(ClusterModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public ClusterModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public ClusterModel.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public ClusterModel.Builder createdAt(@Nullable Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public ClusterModel.Builder appID(@Nullable String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public ClusterModel.Builder modelVersion(@Nullable ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public ClusterModel.Builder _outputInfo(@Nullable OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public ClusterModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    /**
     * Collects every missing required field before throwing. With neither id nor client set,
     * missing becomes " id client" and the message reads "Missing required properties: id client".
     * Each call creates a new model from the current values.
     */
    @Override
    public ClusterModel build() {
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.client == null) {
        missing += " client";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ClusterModel(
          this.id, 
          this.name, 
          this.createdAt, 
          this.appID, 
          this.modelVersion, 
          this._outputInfo, 
          this.client);
    }
  }

}
