/*
 * Holds the seven values of a model whose kind is not one of the specific ones: id and client are
 * required, and name, createdAt, appID, modelVersion and _outputInfo may be null. The nested
 * Builder collects values through chained setters, and build() checks the two required ones before
 * it constructs the concrete subclass. equals and hashCode read the same seven fields in the same
 * order, so equal instances of this class produce the same hash. toString prints all seven.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class $AutoValue_UnknownModel extends UnknownModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * Fails fast with NullPointerException when id or client is null. The five nullable fields are
   * stored without checks.
   */
  $AutoValue_UnknownModel(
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
   * Prints every field, including the client, through each value's own toString.
   */
  @Override
  public String toString() {
    return "UnknownModel{"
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
   * Works against any UnknownModel by calling its accessors rather than reading its fields. A
   * nullable field matches when both are null or when equals holds; id and client are compared
   * directly because the constructor forbids null there.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UnknownModel) {
      UnknownModel that = (UnknownModel) o;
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
   * Folds each field in turn by multiplying the running value by 1000003 and XORing that field's
   * hash, with null counting as 0 and overflow wrapping. Starting from 1, the first step gives
   * 1000003, and the id hash is then XORed into it.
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
   * Holds values with no validation until build(). Setters accept null and return this for
   * chaining.
   */
  static final class Builder implements UnknownModel.Builder {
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
     * Copies each value returned by the source's accessors, giving a starting point for building a
     * changed model.
     */
    Builder(UnknownModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public UnknownModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public UnknownModel.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public UnknownModel.Builder createdAt(@Nullable Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public UnknownModel.Builder appID(@Nullable String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public UnknownModel.Builder modelVersion(@Nullable ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public UnknownModel.Builder _outputInfo(@Nullable OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public UnknownModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public UnknownModel build() {
      // Appends the name of each missing required value, so a builder with neither set fails with
      // "Missing required properties: id client" rather than reporting only the first.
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
      // Reached only after id and client are known to be non-null, so the constructor checks pass.
      return new AutoValue_UnknownModel(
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
