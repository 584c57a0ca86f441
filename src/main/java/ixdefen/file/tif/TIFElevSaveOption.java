/*
 * Carries two flags for saving an elevation TIFF: whether tag 34735 is appended, true by default,
 * and whether a world file is saved, false by default. The tag flag can only be switched off,
 * while the world-file flag can be set either way.
 */
package ixdefen.file.tif;

/**
 * TIFELV保存時の設定等の記録
 */
public class TIFElevSaveOption {
   
   /**
    * 随意追記Tag34735があるかどうか
    */
   private boolean isAppendTag34735 = true;
   
   /**
    * WorldFileを保存するかどうか 
    */
   private boolean isSaveWorldFile = false;
   
   /**
    * コンストラクタ。初期値では、
    * 随意追記Tag34735はあるとしている。
    * また、WorldFileは保存しないとしている。<br>
    * 個々の設定を変えたい場合は、コンストラクタ設定後にこのクラスが持っている
    * メソッドを利用して変更する。Tag34735については setAppendTag34735False WorldFileは setSaveWorldFileTrue
    */
   public TIFElevSaveOption() {
      
      ;
   }
   
   /**
    * 随意追記Tag34735がないようにする（あるのが初期値）
    */
   public void setAppendTag34735False() {
      
      isAppendTag34735 = false;
   }
   
   /**
    * 随意追記Tag34735があるかないかを返す
    * @return 随意追記Tag34735があればtrue
    */
   public boolean isAppendTag34735() {
      
      return isAppendTag34735;
   }
   
   /**
    * WorldFileを保存するかどうかをセットする
    * @param isSaveWorldFile WorldFileを保存するならtrue
    */
   public void setSaveWorldFile( boolean isSaveWorldFile ) {
      
      // This is the only way to turn the world-file flag back off after setSaveWorldFileTrue has
      // been called.
      this.isSaveWorldFile = isSaveWorldFile;
   }
   
   /**
    * WorldFileを保存するようにする（保存しないのが初期値）
    */
   public void setSaveWorldFileTrue( ) {
      
      isSaveWorldFile = true;
   }
   
   /**
    * WorldFileを保存するかどうか
    * @return WorldFileを保存するか、しないか（デフォルトはしない）
    */
   public boolean isSaveWorldFile() {
      
      return isSaveWorldFile;
   }
}
