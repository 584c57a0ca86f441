/*
 * Builds merged area features or outer boundary polylines from the fields of one or more LF2Data
 * sets. processCreate loads the boundary points of every selected, undeleted field into a NetWork
 * of shared nodes and links. processSub marks as done the interior links: those whose two sides
 * have equal codes, or, for the outline, any link with a polygon on both sides. processSub then
 * traces each remaining open side with processLink. processLink walks linked nodes with matching
 * codes until it reaches the start node again, and stores each ring as a new small or big field in
 * lf2DataDst or as a polyline in outlineList. In area mode the small-code pass runs first, and the
 * done flags are reset before the big-code pass.
 */
package ixdefen.file.lf2;

import java.util.ArrayList;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * 数値地形図データ面類処理クラス
 */
public class LF2Polygon
{
	//------------------------------------------------------------------------
	// プロセス番号
	//------------------------------------------------------------------------

	///オブジェクト連結処理(小地物)
	private static final int PROCESS_SMALL = 0;
	///オブジェクト連結処理(大地物)
	private static final int PROCESS_BIG = 1;
	///外周線作成
	private static final int PROCESS_OUTLINE = 2;

	//------------------------------------------------------------------------
	// 定数
	//------------------------------------------------------------------------

	///面類処理最大ループ数
	private static final int MAX_LOOP = 1000000;
	///面類処理最小構成点数/末端ノード
	private static final int POINT_PER_TILE = 10;

	//------------------------------------------------------------------------
	// フィールド定義
	//------------------------------------------------------------------------

	///数値地形図データ(作成したものを格納する)
	private LF2Data lf2DataDst;
	///外周線
	private ArrayList outlineList;

	//------------------------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 * @param lf2DataDst 数値地形図データ(作成したものを格納する)
	 */
	public LF2Polygon(LF2Data lf2DataDst)
	{
		// lf2DataDst may be null. processCreate(boolean, boolean) then logs and returns, while the
		// array overload still runs and simply adds no new fields.
		this.lf2DataDst = lf2DataDst;
	}

	/**
	 * 外周線を取得
	 * @return 外周線
	 */
	public ArrayList getOutline()
	{
		// Stays null until processCreate runs in outline mode. Each outline run replaces the list,
		// and area runs leave it unchanged.
		return outlineList;
	}

	//------------------------------------------------------------------------
	// 面類処理
	//------------------------------------------------------------------------

	/**
	 * 面の作成(親の数値地形図データから)
	 * @param area true:面を作成する false:外周線を作成する
	 * @param skipZero true:コードがゼロのデータをスキップ false:データを出力
	 */
	public void processCreate(boolean area, boolean skipZero)
	{
		if(lf2DataDst == null){
			ErrorLog.println("LF2Polygon::processCreate null lf2DataDst");
			return;
		}

		//適合する数値地形図データ配列
		LF2Data[] lf2DataAry = new LF2Data[1];
		lf2DataAry[0] = lf2DataDst;

		// Integer.MIN_VALUE for both codes turns off the code filters, so every undeleted field of
		// the destination data takes part.
		processCreate(lf2DataAry, area, skipZero,
			Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	/**
	 * 面の作成
	 * @param lf2DataAry 数値地形図データ配列
	 * @param area true:面を作成する false:外周線を作成する
	 * @param skipZero true:コードがゼロのデータをスキップ false:データを出力
	 * @param bigCode 適合する対象大地物コード(Integer.MIN_VALUEはすべて対象)
	 * @param smallCode 適合する対象小地物コード(Integer.MIN_VALUEはすべて対象)
	 */
	public void processCreate(LF2Data[] lf2DataAry, boolean area,
		boolean skipZero, int bigCode, int smallCode)
	{
		// Area mode drops previously stored big and small results so that repeated runs do not
		// pile them up. Outline mode starts a fresh outline list instead.
		if(area == true){
			//面を作成する
			if(lf2DataDst != null){
				//現在の格納データをクリアする
				lf2DataDst.clearBigSmall();
			}
		}
		else{
			//外周線を作成する
			outlineList = new ArrayList(1);
		}

		//ノードネットワークを作成する
		Rect2d boundingBox = new Rect2d();
		//境界点数の合計
		int pointCount = 0;
		// The network is sized from the summed boundary point count and the union of all bounding
		// boxes, with POINT_PER_TILE passed as its third argument.
		for(int i = 0; i < lf2DataAry.length; i ++){
			pointCount += lf2DataAry[i].getPointCount();
			boundingBox.expand(lf2DataAry[i].getBoundingBox());
		}
		NetWork netWork = new NetWork(boundingBox, pointCount, POINT_PER_TILE);

		for(int i = 0; i < lf2DataAry.length; i ++){
			//データ取得
			ArrayList list = lf2DataAry[i].getFieldList();
			if(list.size() == 0){
				//項目がなかった
				continue;
			}
			//小地物群を取得する
			Object[] fieldAry = list.toArray();

			for(int j = 0; j < fieldAry.length; j++){
				//数値地形図データを取得
				LF2Field field = (LF2Field)fieldAry[j];

				//削除されたデータはスキップ
				if(field.isDeleted()){
					continue;
				}

				//面の対象とする大地物コードでない場合はスキップ
				if(bigCode != Integer.MIN_VALUE){
					// A field is kept only if it matches every code filter that is not
					// Integer.MIN_VALUE. For example, bigCode 5 with smallCode MIN_VALUE keeps all
					// fields whose big code is 5.
					if(bigCode != field.getBigCode()){
						continue;
					}
				}

				//面の対象とする小地物コードでない場合はスキップ
				if(smallCode != Integer.MIN_VALUE){
					if(smallCode != field.getSmallCode()){
						continue;
					}
				}

				//境界点群の取得
				LF2PntRec[] boundaryPoint = field.getBoundaryPoints();
				Point3s[] point = new Point3s[boundaryPoint.length];
				for(int k = 0; k < boundaryPoint.length; k ++){
					// Each Point3s carries its LF2PntRec as its source. processLink later follows
					// node to Point3s to LF2PntRec to reuse the original point records in the new
					// boundary.
					point[k] = new Point3s(
						boundaryPoint[k].getCoordX(),
						boundaryPoint[k].getCoordY(),
						boundaryPoint[k].getCoordZ(),
						boundaryPoint[k]);
				}

				// The field becomes the polygon source, which processSub and processLink cast back
				// to LF2Field to read its codes and names.
				netWork.addPolygon(point, true, field);
			}
		}

		//リンク配列リストを取得
		Object[] link = netWork.getLinkArray();

		if(area == true){
			//小地物ループ処理
			processSub(link, PROCESS_SMALL, skipZero);

			//2回目のループに備えて挟まり・ぶら下がりのリンクをクリアする
			int linkCount = link.length;
			// The small pass leaves done flags on every link it marked or traced. Without this
			// reset the big pass would treat those links as already used and would trace no rings.
			for(int i = 0; i < linkCount; i ++){
				NetLink netLink = (NetLink)link[i];
				netLink.setDoneL(false);
				netLink.setDoneR(false);
			}

			//大地物ループ処理
			processSub(link, PROCESS_BIG, skipZero);
		}
		else{
			//外周処理
			processSub(link, PROCESS_OUTLINE, skipZero);
		}
	}

	/**
	 * 面の作成ループ処理
	 * @param link リンク配列リスト
	 * @param process プロセス種別
	 * 		<PRE>
	 *		PROCESS_SMALL
	 *		PROCESS_BIG
	 *		PROCESS_OUTLINE
	 * 		</PRE>
	 * @param skipZero true:コードがゼロのデータをスキップ false:データを出力
	 */
	private void processSub(Object[] link, int process, boolean skipZero)
	{
		//各リンクにおいて挟まれ状態・ぶら下がり状態チェック
		int linkCount = link.length;
		// This first loop marks interior links as done on both sides, so the tracing loop skips
		// them and only region boundaries get walked.
		for(int i = 0 ; i < linkCount; i ++){
			//リンク取得
			NetLink netLink = (NetLink)link[i];

			//ポリゴンを取得
			NetPolygon polygonL = netLink.getPolygonL();
			NetPolygon polygonR = netLink.getPolygonR();

			//片側にポリゴンのないリンクはスキップ
			if(polygonL == null || polygonR == null){
				continue;
			}

			//数値地形図データ(地物)取得
			LF2Field fieldL = (LF2Field)polygonL.getSource();
			LF2Field fieldR = (LF2Field)polygonR.getSource();

			// Outline mode ignores codes here, so only links with a polygon missing on one side
			// stay open and the traced rings follow the outer edge of all data.
			switch(process){
				case PROCESS_SMALL:
					//小地物ループ処理
					//小地物コードが一致する場合、
					//左右側処理済みにして挟まり状態にする
					if(fieldL.getSmallCode() == fieldR.getSmallCode()){
						netLink.setDoneL(true);
						netLink.setDoneR(true);
					}
					break;
				case PROCESS_BIG:
					//大地物ループ処理
					//大地物コードが一致する場合、
					//左右側処理済みにして挟まり状態にする
					if(fieldL.getBigCode() == fieldR.getBigCode()){
						netLink.setDoneL(true);
						netLink.setDoneR(true);
					}
					break;
				case PROCESS_OUTLINE:
					//外周線作成処理
					//両側にポリゴンがあれば、すべて挟まり状態にする
					netLink.setDoneL(true);
					netLink.setDoneR(true);
					break;
			}
		}

		//面ポリゴン作成処理
		for(int i = 0 ; i < linkCount; i ++){
			//リンク取得
			NetLink netLink = (NetLink)link[i];

			//すでに挟まり・ぶら下がり状態だったらスキップ
			if(netLink.isDoneBoth()){
				continue;
			}

			//挟まれ状態(reverse)
			if(netLink.isDoneL()){
				// Only the left side is done, which happens when an earlier walk used this link.
				// The right side is traced in reverse, or, if it has no polygon, just closed off.
				if(netLink.getPolygonR() == null){
					//片方 境界線だったので処理する
					netLink.setDoneR(true);
					continue;
				}
				processLink(netLink, process, false, skipZero);
			}
			//挟まれ状態(forward)
			else if(netLink.isDoneR()){
				if(netLink.getPolygonL() == null){
					//片方 境界線だったので処理する
					netLink.setDoneL(true);
					continue;
				}
				processLink(netLink, process, true, skipZero);
			}
			//ぶら下がり(分離リンク)
			else{
				// Neither side is done yet, so each side that has a polygon is traced: the left
				// side forward and the right side in reverse.
				NetPolygon polygonL = netLink.getPolygonL();
				NetPolygon polygonR = netLink.getPolygonR();
				if(polygonL != null){
					processLink(netLink, process, true, skipZero);
				}
				if(polygonR != null){
					processLink(netLink, process, false, skipZero);
				}
			}
		}
	}

	/**
	 * エッジ処理
	 * @param initLink 初期リンク
	 * @param process プロセス種別
	 * @param forward true:初期状態からフォーワード false:初期状態からリバースで処理する
	 * @param skipZero true:コードがゼロのデータをスキップ false:データを出力
	 */
	private void processLink(NetLink initLink, int process, boolean forward,
		boolean skipZero)
	{
		//ノード
		NetNode initNode; //初期ノード
		NetNode termNode; //終了ノード
		NetPolygon linkPolygon;
		// Forward walks init to term with the left polygon, and reverse walks term to init with
		// the right polygon. The starting side is marked done first so that no later walk starts
		// from it again.
		if(forward == true){
			initNode = initLink.getInitNode();
			termNode = initLink.getTermNode();
			linkPolygon = initLink.getPolygonL();
			//処理済みフラグON
			initLink.setDoneL(true);
		}
		else{
			initNode = initLink.getTermNode();
			termNode = initLink.getInitNode();
			linkPolygon = initLink.getPolygonR();
			//処理済みフラグON
			initLink.setDoneR(true);
		}

		//小地物コード、大地物コードを取得
		LF2Field field = (LF2Field)linkPolygon.getSource();
		int smallCode = field.getSmallCode();
		int bigCode = field.getBigCode();

		//コードがゼロなら終了する
		if(skipZero == true){
			// Outline mode has no case here, so skipZero never stops an outline ring.
			switch(process){
				case PROCESS_SMALL:
					//小地物ループ処理
					if(smallCode == 0){
						return;
					}
					break;
				case PROCESS_BIG:
					//大地物ループ処理
					if(bigCode == 0){
						return;
					}
					break;
			}
		}

		//名称を取得
		String bigName = field.getBigName();
		String smallName = field.getSmallName();

		NetNode startNode = initNode; //開始ノード
		NetNode currentNode = initNode; //直前ノード
		NetNode nextNode = termNode; //現在ノード
		int loopCount = 0; //無限ループからの脱出
		boolean nextLoop = true;
		boolean closeFailed = false; //閉塞失敗

		//面の境界点群ノードリスト(初期ノードを含む)
		ArrayList nodeList = new ArrayList(1000);
		//初期ノード追加
		nodeList.add(initNode);
		nodeList.add(termNode);

		// The walk stops when it returns to startNode. MAX_LOOP caps the number of steps taken.
		while(loopCount < MAX_LOOP){
			if(nextNode == startNode){
				//ポリゴン閉塞
				break;
			}

			//nextNodeから出るリンクのうち、
			//コードの等しいリンクを探す
			int linkCount = nextNode.getLinkCount();
			NetLink[] link = nextNode.getLinkArray();
			NetPolygon polygon = null;
			NetLink findLink = null;
			nextLoop = false;
			for(int i = 0; i < linkCount; i ++){
				// A candidate link must still have an open side, must not lead back to the node
				// just left, and must have its travel-side polygon open and present.
				if(link[i].isDoneBoth()){
					//すでに処理済みのリンクなので見つからないものとする
					continue;
				}
				NetNode oppNode = link[i].getOppositeNode(nextNode);
				if(oppNode == null || oppNode == currentNode){
					//反対側のノードがない、または直前ノードに戻るリンクはスキップ
					continue;
				}

				//ポリゴン取得
				if(link[i].getInitNode() == nextNode){
					// The side used depends on the link's direction. If the link starts at
					// nextNode, travelling along it uses its left side, otherwise its right side,
					// which matches the convention used for the initial link.
					if(link[i].isDoneL()){
						//別の方向から処理済みのjunctionリンクなので見つからないものとする
						continue;
					}
					polygon = link[i].getPolygonL();
				}
				else{
					if(link[i].isDoneR()){
						//別の方向から処理済みのjunctionリンクなので見つからないものとする
						continue;
					}
					polygon = link[i].getPolygonR();
				}

				if(polygon == null){
					//境界線ではじかれる場合
					continue;
				}
				//数値地形図データ取得
				field = (LF2Field)polygon.getSource();
				// In outline mode any present polygon is accepted.
				switch(process){
					case PROCESS_SMALL:
						//小地物ループ処理
						if(field.getSmallCode() != smallCode){
							//小地物コードが異なるのではじかれる場合
							continue;
						}
						break;
					case PROCESS_BIG:
						//大地物ループ処理
						if(field.getBigCode() != bigCode){
							//大地物コードが異なるのではじかれる場合
							continue;
						}
						break;
				}
				// The first acceptable link is taken, so at a branching node the order from
				// getLinkArray decides the path.
				findLink = link[i];

				//当該リンクを処理済みにマークする
				if(findLink.getInitNode() == nextNode){
					//処理済みフラグON
					findLink.setDoneL(true);
				}
				else{
					//処理済みフラグON
					findLink.setDoneR(true);
				}

				//ノードリストに追加
				nodeList.add(oppNode);

				//次のループに移る
				currentNode = nextNode;
				nextNode = oppNode;
				nextLoop = true;
				break;
			}
			// At a dead end the ring is only logged and no feature is stored. Links already marked
			// along the way stay done.
			if(nextLoop == false){
				Chk.wrt("LF2Polygon::processLink NG smallCode=" +
					smallCode + " bigCode=" + bigCode +
					" total count=" + nodeList.size());
				return;
			}
			//処理回数を計上
			loopCount ++;
		}

		if(closeFailed == true){
			Chk.wrt("LF2Polygon::processLink fail closed smallCode=" +
				smallCode + " total count=" + nodeList.size());
			return;
		}

		//ポリラインをつくる
		Polyline3d polyLine = new Polyline3d(nodeList.size());

		//面境界点群生成
		LF2PntRec[] boundaryPoint = new LF2PntRec[nodeList.size()];
		// The list ends with startNode itself, so the ring is closed. For example, triangle A, B,
		// C gives A, B, C, A, which is four points. The loop runs backward but fills the same
		// index, so the point order is kept.
		for(int i = nodeList.size() - 1; i >= 0; i --){
			Point3s point = (Point3s)((NetNode)nodeList.get(i)).getSource();
			boundaryPoint[i] = (LF2PntRec)point.getSource();

			//ポリラインに点を追加
			polyLine.add(boundaryPoint[i].getCoordX(),
				boundaryPoint[i].getCoordY(), boundaryPoint[i].getCoordZ());
		}

		//小地物データを作成
		switch(process){
			// Small rings keep both codes with kind 1. Big rings use kind 2 with small code 0 and
			// no small name. Outline rings keep only the polyline.
			case PROCESS_SMALL:
				//小地物ループ処理
				LF2Field newField = new LF2Field(
					1, //地物種別
					bigCode, //大地物コード
					smallCode, //小地物コード
					bigName, //大地物名称
					smallName, //小地物名称
					null,
					boundaryPoint, //境界点群
					null,
					0,
					polyLine,
					null);
				//新項目を追加
				if(lf2DataDst != null){
					lf2DataDst.addSmall(newField);
				}
				break;
			case PROCESS_BIG:
				//大地物ループ処理
				newField = new LF2Field(
					2, //地物種別
					bigCode, //大地物コード
					0, //小地物コード
					bigName, //大地物名称
					null, //小地物名称
					null,
					boundaryPoint, //境界点群
					null,
					0,
					polyLine,
					null);
				//新項目を追加
				if(lf2DataDst != null){
					lf2DataDst.addBig(newField);
				}
				break;
			case PROCESS_OUTLINE:
				//外周線処理
				outlineList.add(polyLine);
				break;
		}
	}
}
