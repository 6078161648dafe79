/*
 * Stores the seven values that describe a video model: id and client must be present, while the
 * other five may be null. Callers fill the nested Builder through chained setters, and build()
 * verifies id and client before it creates the concrete subclass. Equality and hashing both use
 * all seven fields in one fixed order, keeping equal instances of this class hash-equal. toString
 * shows the same fields.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class $AutoValue_VideoModel extends VideoModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * Throws NullPointerException for a null id or client. A throw on the client check, which runs
   * after the other fields are assigned, still prevents the object from being returned.
   */
  $AutoValue_VideoModel(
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

  /**
   * Renders all seven fields, so the output changes with the client's and output info's own string
   * forms.
   */
  @Override
  public String toString() {
    return "VideoModel{"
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
   * Matches any VideoModel through its accessors. Nullable fields are equal when both are null or
   * when equals holds; id and client are never null here, so they are compared directly.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoModel) {
      VideoModel that = (VideoModel) o;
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
   * Multiplies by 1000003 and then XORs in each field's hash, in the same order as equals, with
   * null adding 0 and overflow wrapping. From the seed 1, the first round yields 1000003 before
   * the id hash is mixed in.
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
   * Accumulates values without checks until build(); each setter stores its argument, null
   * included, and returns this.
   */
  static final class Builder implements VideoModel.Builder {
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
     * Seeds the builder from an existing model's accessors so that a modified copy can be built.
     */
    Builder(VideoModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public VideoModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public VideoModel.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public VideoModel.Builder createdAt(@Nullable Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public VideoModel.Builder appID(@Nullable String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public VideoModel.Builder modelVersion(@Nullable ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public VideoModel.Builder _outputInfo(@Nullable OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public VideoModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public VideoModel build() {
      // Lists every absent required value before throwing. For example, a builder with id set but
      // no client fails with "Missing required properties: client".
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
      // Runs only once both required values are present, so the constructor's null checks pass.
      return new AutoValue_VideoModel(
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
