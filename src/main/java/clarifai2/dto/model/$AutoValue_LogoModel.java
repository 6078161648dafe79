/*
 * Holds one logo model's seven values: id and client are required, and the other five may be null.
 * Instances are built with the nested Builder, which gathers values through chained setters and
 * checks the two required ones in build() before it calls the concrete subclass constructor.
 * equals and hashCode both cover all seven fields in the same order, so two instances of this
 * class that compare equal also hash alike. toString lists the same seven fields.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class $AutoValue_LogoModel extends LogoModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * Rejects a null id or client with NullPointerException. The client check runs after the
   * nullable fields are assigned, but a throw still aborts construction, so no half-built object
   * escapes.
   */
  $AutoValue_LogoModel(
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
   * Includes client and _outputInfo, so the text also depends on how those objects print
   * themselves.
   */
  @Override
  public String toString() {
    return "LogoModel{"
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
   * Accepts any LogoModel, not only this class, and reads the other side through its accessors. A
   * nullable field matches only when both sides are null or when equals holds between them.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LogoModel) {
      LogoModel that = (LogoModel) o;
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
   * Mixes fields in the order id, name, createdAt, appID, modelVersion, _outputInfo, client. Each
   * step multiplies by 1000003 and then XORs in the field's hash, with null counting as 0, and int
   * overflow simply wraps. For example, the first multiply turns 1 into 1000003 before the id hash
   * is XORed in.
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
   * Stays mutable and unchecked until build(). Each setter stores its argument as given, including
   * null, and returns this so that calls can be chained.
   */
  static final class Builder implements LogoModel.Builder {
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
     * Starts from an existing model by taking each value its accessors return, so one field can be
     * changed and a new model built from the rest.
     */
    Builder(LogoModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public LogoModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public LogoModel.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public LogoModel.Builder createdAt(@Nullable Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public LogoModel.Builder appID(@Nullable String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public LogoModel.Builder modelVersion(@Nullable ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public LogoModel.Builder _outputInfo(@Nullable OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public LogoModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public LogoModel build() {
      // Collects every missing required name before failing. With neither id nor client set, the
      // message reads "Missing required properties: id client".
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
      // Both required values were just checked, so the constructor's own null checks cannot fire
      // from this path.
      return new AutoValue_LogoModel(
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
