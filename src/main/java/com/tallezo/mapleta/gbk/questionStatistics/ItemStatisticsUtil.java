package com.tallezo.mapleta.gbk.questionStatistics;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.QuestionGroup;
import gateway.question.BrokenQuestion;
import gateway.question.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

/**
 * This class is a helper class used by other stuff that needs to access Item Statistics.
 */
public class ItemStatisticsUtil {

  public static String NON_PERMUTE = "Non Permuting Multiple";

  public static String TRUE_FALSE = "True False";

  public static String ESSAY = "Essay";

  /**
   * Each begins with a comma so it can follow other sort keys in an order-by clause.
   */
  public static String ITEM_STATS_QUERY_ORDER_LATEST = ", start desc ";

  public static String ITEM_STATS_QUERY_ORDER_EARLIEST = ", start asc ";

  public static String ITEM_STATS_QUERY_ORDER_SCORE = ", score desc ";

  /**
   * Column positions in each Object[] row of the item statistics query. These must change if the
   * query's column order changes.
   */
  public static final int USER_ID = 0;
  private static final int ASGN_ID = 1;
  private static final int TR_SCORE = 3;
  private static final int QU_GROUP = 5;
  private static final int QU_REF = 6;
  private static final int GRADE = 7;
  private static final int RESPONSE = 8;
  private static final int QU_TYPE = 9;

  public static final int ESSAY_RESPONSE = 9;

  public static final int ESSAY_USER = 1;

  /**
   * This is a helper bean class used to store the response counts
   * for a single question item.
   */
  public static class IRDataBean {

    private int attempts = 0;

    private int correct = 0;

    private int partial = 0;

    private int incorrect = 0;

    private List<Integer> responses = null;

    public int getAttempts() {
      return this.attempts;
    }

    public void setAttempts(int attempts) {
      this.attempts = attempts;
    }

    public int getCorrect() {
      return this.correct;
    }

    public void setCorrect(int correct) {
      this.correct = correct;
    }

    public int getIncorrect() {
      return this.incorrect;
    }

    public void setIncorrect(int incorrect) {
      this.incorrect = incorrect;
    }

    public int getPartial() {
      return this.partial;
    }

    public void setPartial(int partial) {
      this.partial = partial;
    }

    public List<Integer> getResponses() {
      return this.responses;
    }

    public void setResponses(List<Integer> responses) {
      this.responses = responses;
    }
  }

  /**
   * This is a helper bean class used to store data about a single data run used
   * for computing item statistics.
   */
  public static class ISDataBean {

    private double total = 0.0;

    private int countCorrectOverMedian = 0;

    private int countCorrectUnderMedian = 0;

    private int countOverMedian = 0;

    private int countUnderMedian = 0;

    private double median;
    
    /**
     * Scores (TR_SCORE) of correct rows, of incorrect rows and of all rows. These feed the
     * biserial indices.
     */
    SummaryStatistics correctTotals = new SummaryStatistics(); 

    SummaryStatistics incorrectTotals = new SummaryStatistics(); 
    
    SummaryStatistics totals = new SummaryStatistics(); 
    
    ISDataBean(double median) {
      this.median = median;
    }

    /**
     * A null grade or score counts as 0. A grade of 1.0 or more is correct. A score equal to the
     * median goes into the upper group, so with median 7 a score of 7 counts as over.
     */
    private void incorporate(Object[] x) {
      double grade = x[GRADE]==null?0:(Float) x[GRADE];
      double score = x[TR_SCORE] == null?0:(Float) x[TR_SCORE];
      if (score >= median) {
        countOverMedian++;
        if (grade >= 1.0) {
          countCorrectOverMedian++;
        }
      } else {
        countUnderMedian++;
        if (grade >= 1.0) {
          countCorrectUnderMedian++;
        }
      }
      if (grade >=1.0) {
        correctTotals.addValue(score);
      } else {
        incorrectTotals.addValue(score);
      }
      totals.addValue(score);
      
      total += grade;
    }

    public int getCount() {
      return countOverMedian + countUnderMedian;
    }

    /**
     * rbiserial = (m1 - m0) * p * q / Y / std, where Y is the standard normal density
     * exp(-z²/2)/√(2π) at z = StatUtil.getInvCDF(q, true). When p is 0 or 1 there is no split
     * between correct and incorrect, so null is returned.
     */
    public Double getRBiserial() {
      Double m1 = (correctTotals.getN() == 0)?0.0:correctTotals.getMean(); 
      Double m0 = (incorrectTotals.getN() == 0)?0.0:incorrectTotals.getMean(); 
      Double std = totals.getStandardDeviation();
      Double p = getPValue();
      Double q = 1.0 - p;
      if (p == 0.0 ||q == 0.0) {
        return null;
      } else {
        Double z = StatUtil.getInvCDF(q, true);
        Double Y = 1.0/Math.sqrt(2*Math.PI) * Math.exp(-(z*z)/2);
        return (m1 - m0)*(p*q)/Y/std;
      }
    }

    /**
     * pbiserial = (m1 - m0) * √(pq) / std. For example, m1 = 8, m0 = 4, p = 0.5 and std = 2 give 4
     * * 0.5 / 2 = 1.0. Null is returned when every score is equal (std 0).
     */
    public Double getPBiserial() {
      Double m1 = (correctTotals.getN() == 0)?0.0:correctTotals.getMean(); 
      Double m0 = (incorrectTotals.getN() == 0)?0.0:incorrectTotals.getMean(); 
      Double std = totals.getStandardDeviation();
      Double p = getPValue();
      Double q = 1.0-p;

      if (std == 0.0) {
        return null;
      } else {
        return (m1 - m0)*Math.sqrt(p*q)/std;
      }
    }

    public double getAverage() {
      int count = countOverMedian + countUnderMedian;
      return (count == 0) ? 0.0 : total / count;
    }

    public double getPValue() {
      // this computes the P as an x/N
      // where N = number of rows incorporated
      int count = countOverMedian + countUnderMedian;
      int countCorrect = countCorrectOverMedian + countCorrectUnderMedian;

      return (count == 0) ? 0.0 : ((double) countCorrect) / ((double) count);
    }

    /**
     * Difference between the share correct in the upper and lower groups. For example, 6 of 10
     * over the median and 2 of 8 under give 0.6 - 0.25 = 0.35. An empty group counts as 0.
     */
    public double getDValue() {
      double upperPValue = (countOverMedian == 0) ? 0.0 : ((double) countCorrectOverMedian) / ((double) countOverMedian);
      double lowerPValue = (countUnderMedian == 0) ? 0.0 : ((double) countCorrectUnderMedian) / ((double) countUnderMedian);

      return upperPValue - lowerPValue;
    }
  }
  /**
   * This class is a simple structure used to store asgn,quGrp,quRef refs to questions
   */
  public static class ISItemRef {

    private long asgnId;

    private int quGrp;

    private int quRef;

    public ISItemRef(long asgnId, int quGrp, int quRef) {
      this.asgnId = asgnId;
      this.quGrp = quGrp;
      this.quRef = quRef;
    }

    /**
     * Different refs can share a hash: (0,1,0) and (0,0,100) both give 100. equals compares all
     * three fields, so they remain separate map keys. Casting asgnId to int only affects the hash.
     */
    public int hashCode() {
      return this.quRef + 100 * this.quGrp + 10000 * ((int) this.asgnId);
    }

    public boolean equals(Object x) {
      if (x instanceof ISItemRef) {
        ISItemRef y = (ISItemRef) x;
        if (this.asgnId == y.asgnId && this.quGrp == y.quGrp && this.quRef == y.quRef) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }

    public long getAsgnId() {
      return this.asgnId;
    }

    public void setAsgnId(long asgnId) {
      this.asgnId = asgnId;
    }

    public int getQuGrp() {
      return this.quGrp;
    }

    public void setQuGrp(int quGrp) {
      this.quGrp = quGrp;
    }

    public int getQuRef() {
      return this.quRef;
    }

    public void setQuRef(int quRef) {
      this.quRef = quRef;
    }
  }
  /**
   * This helper method will compute the item statistics for a particular 
   * data set.
   */
  public static Map<ISItemRef, ISDataBean> computeItemStats(List<Object[]> data) {
    Map<ISItemRef, ISDataBean> map = new HashMap<ISItemRef, ISDataBean>();
    long lastAsgnId = -1;
    double median = 0;

    for (Object[] x : data) {
      long asgnId = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
      int quGrp = (Integer) x[ItemStatisticsUtil.QU_GROUP];
      int quRef = (Integer) x[ItemStatisticsUtil.QU_REF];
      if (lastAsgnId != asgnId) {
        // cool, we hit a new asgn ID. so quickly let's compute the median!
        lastAsgnId = asgnId;
        median = getMedian(asgnId, data);
      }

      ISItemRef isRef = new ISItemRef(asgnId, quGrp, quRef);
      ISDataBean bean = map.get(isRef);
      if (bean == null) {
        bean = new ItemStatisticsUtil.ISDataBean(median);
        map.put(isRef, bean);
      }
      bean.incorporate(x);
    }

    return map;
  }

  /**
   * This helper method will compute the item response statistics for 
   * each of what is expected to be essay questions within the data passed in.
   * It's up to the caller to know this.
   * 
   * @param cc The ClassConf asgnId is related to
   */
  public static Map<ISItemRef, String[]> computeEssayItemResponses(List<Object[]> data, ClassConf cc) {
    Map<ISItemRef, String[]> map = new HashMap<ISItemRef, String[]>();
    long lastAsgnId = -1;
    int lastQuGrp = -1;
    int lastQuRef = -1;
    String[] responses = null;

    for (Object[] x : data) {
      long asgnId = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
      int quGrp = (Integer) x[ItemStatisticsUtil.QU_GROUP];
      int quRef = (Integer) x[ItemStatisticsUtil.QU_REF];
      if (asgnId != lastAsgnId || quGrp != lastQuGrp || quRef != lastQuRef) {
        // cool, we hit a new question! so quickly let's
        // We can always put the data we've gathered up to now into the
        // map we're building up here. If it's null, we've not gathered anything up yet
        // so nothing edge case there!
        if (responses != null) {
          ISItemRef itemRef = new ISItemRef(lastAsgnId, lastQuGrp, lastQuRef);
          map.put(itemRef, responses);
        }
        // Now let's set the stage for the next question
        Assignment asgn = cc.getAssignmentByContentId(asgnId);
        Question qu = asgn.getQuestionGroup(quGrp).get(quRef).getQuestion();
        responses = new String[qu.getSize()];
        for (int i = 0; i < responses.length; i++) {
          responses[i] = "";
        }

        // finally let's record the fact that we've now found a new Question Item to focus on.
        lastAsgnId = asgnId;
        lastQuGrp = quGrp;
        lastQuRef = quRef;
      }

      // Now let's grab the relevant data!         
      String quType = (String)x[ItemStatisticsUtil.QU_TYPE];
      String response = (String) x[ItemStatisticsUtil.RESPONSE];
      if (quType.equals(ItemStatisticsUtil.ESSAY)) {
        // Just go ahead and throw it onto the end of the list then, yeah?
        responses = (String[]) org.apache.commons.lang.ArrayUtils.add(responses, response);
      }
    }

    // and if there's one last guy hanging out there we couldn't get to
    // let's drop him right here right now at the end.
    if (responses != null) {
      ISItemRef itemRef = new ISItemRef(lastAsgnId, lastQuGrp, lastQuRef);
      map.put(itemRef, responses);
    }

    return map;
  }
  
  /**
   * This helper method will compute the item response statistics for 
   * each of what is expected to be MC questions within the data passed in.
   * 
   * @param cc The ClassConf asgnId is related to
   */
  public static Map<ISItemRef, Integer[]> computeMCItemResponses(List<Object[]> data, ClassConf cc) {
    Map<ISItemRef, Integer[]> map = new HashMap<ISItemRef, Integer[]>();
    long lastAsgnId = -1;
    int lastQuGrp = -1;
    int lastQuRef = -1;
    Integer[] responses = null;

    for (Object[] x : data) {
      long asgnId = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
      int quGrp = (Integer) x[ItemStatisticsUtil.QU_GROUP];
      int quRef = (Integer) x[ItemStatisticsUtil.QU_REF];
      Assignment asgn = cc.getAssignmentByContentId(asgnId);

      QuestionGroup qg = asgn.getQuestionGroup(quGrp);
      Question qu = null;
      if (qg != null) {
        qu = qg.get(quRef).getQuestion();
      }
      // only working multiple choice and true/false questions are counted
      if (qg == null || qu == null || qu instanceof BrokenQuestion || 
         (!qu.getMode().contains("Multiple") && !qu.getMode().equals("True False"))) {
        continue;
      }

      if (asgnId != lastAsgnId || quGrp != lastQuGrp || quRef != lastQuRef) {
        // cool, we hit a new question! so quickly let's
        // We can always put the data we've gathered up to now into the
        // map we're building up here. If it's null, we've not gathered anything up yet
        // so nothing edge case there!
        if (responses != null) {
          ISItemRef itemRef = new ISItemRef(lastAsgnId, lastQuGrp, lastQuRef);
          map.put(itemRef, responses);
        }

        // Now let's set the stage for the next question
        responses = new Integer[qu.getSize()];
        for (int i = 0; i < responses.length; i++) {
          responses[i] = 0;
        }

        // finally let's record the fact that we've now found a new Question Item to focus on.
        lastAsgnId = asgnId;
        lastQuGrp = quGrp;
        lastQuRef = quRef;
      }

      // Now let's grab the relevant data!         
      String quType = (String)x[ItemStatisticsUtil.QU_TYPE];
      String response = (String) x[ItemStatisticsUtil.RESPONSE];
      // A selection response is a comma-separated list, and each non-blank token counts once at
      // its position. StringTokenizer drops empty tokens, but a blank one still moves the
      // position, so "x, ,y" counts indexes 0 and 2. A null response counts nothing.
      if (quType.contains("Selection")) {
        // This was a Question Selection one
        String toTokenize = response==null?"":response;
        StringTokenizer st = new StringTokenizer(toTokenize, ",");
        int pos = 0;
        while(st.hasMoreElements()) {
          String tk = st.nextToken();
          if (tk != null && tk.trim().length() > 0) {
            Integer count = responses[pos];
            if (count == null) {
              count = 0;
            }
            count = count + 1;
            responses[pos] = count;
          }
          pos++;
        }
      } else {
        // else just increment the appropriate bucket
        Integer value = null;
        // Other responses are a choice index, which must lie in 0..qu.getSize()-1. Responses that
        // are not numeric are ignored.
        try {
          value = Integer.parseInt(response);
        } catch (Exception e) {
          // not a numeric response, so it isn't counted
        } 
        if (value != null) {
          Integer count = responses[value];
          if (count == null) {
            count = 0;
          }
          count = count + 1;
          responses[value] = count;
        }
      }
    }

    // and if there's one last guy hanging out there we couldn't get to
    // let's drop him right here right now at the end.
    if (responses != null) {
      ISItemRef itemRef = new ISItemRef(lastAsgnId, lastQuGrp, lastQuRef);
      map.put(itemRef, responses);
    }

    return map;
  }

  /**
   * This helper method will count the correct, partial and incorrect
   * attempts for each question item within the data passed in.
   */
  public static Map<ISItemRef, IRDataBean> computeItemResponseStats(List<Object[]> data) {
    Map<ISItemRef, IRDataBean> map = new HashMap<ISItemRef, IRDataBean>();
    long lastAsgnId = -1;
    int lastQuGrp = -1;
    int lastQuRef = -1;
    IRDataBean dataBean = null;

    for (Object[] x : data) {
      long asgnId = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
      int quGrp = (Integer) x[ItemStatisticsUtil.QU_GROUP];
      int quRef = (Integer) x[ItemStatisticsUtil.QU_REF];

      if (asgnId != lastAsgnId || quGrp != lastQuGrp || quRef != lastQuRef) {
        // cool, we hit a new question! so quickly let's
        // We can always put the data we've gathered up to now into the
        // map we're building up here. If it's null, we've not gathered anything up yet
        // so nothing edge case there!
        ISItemRef itemRef = new ISItemRef(lastAsgnId, lastQuGrp, lastQuRef);
        if (dataBean != null) {
          map.put(itemRef, dataBean);
        }

        // Now let's set the stage for the next question
        dataBean = new IRDataBean();

        // finally let's record the fact that we've now found a new Question Item to focus on.
        lastAsgnId = asgnId;
        lastQuGrp = quGrp;
        lastQuRef = quRef;
      }

      // Now let's grab the relevant data!
      dataBean.setAttempts(dataBean.getAttempts() + 1);
      double grade = x[GRADE]==null?0:(Float) x[GRADE];
      if (grade == 1.0) {
        dataBean.setCorrect(dataBean.getCorrect() + 1);
      } else if (grade == 0.0) {
        dataBean.setIncorrect(dataBean.getIncorrect()+1);
      } else {
        dataBean.setPartial(dataBean.getPartial()+1);
      }
    }

    // and if there's one last guy hanging out there we couldn't get to
    // let's drop him right here right now at the end.
    if (dataBean != null) {
      ISItemRef itemRef = new ISItemRef(lastAsgnId, lastQuGrp, lastQuRef);
      map.put(itemRef, dataBean);
    }

    return map;
  }

  /**
   * This helper method will extract out just the relevant data
   * sample for the specific specified item statistic type
   * it's expecting data following its order by based on
   * what it selected in its query.
   */
  public static List<Object[]> extractRelevantData(int resultType, List<Object[]> data) {
    List<Object[]> retList = null;
    long lastUid = -1;
    switch (resultType) {
      case 1:
        // average the grade over all attempts of a user at a question
        long lastAsgnId = -1;
        int lastQuGrp = -1;
        int lastQuRef = -1;
        retList = new ArrayList<Object[]>();
        Object[] currentData = null;
        double currentTotal = 0;
        int currentCount = 0;
        for (Object[] x : data) {
          long uid = ((Integer) x[ItemStatisticsUtil.USER_ID]).longValue();
          long asgnId = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
          int quGrp = (Integer) x[ItemStatisticsUtil.QU_GROUP];
          int quRef = (Integer) x[ItemStatisticsUtil.QU_REF];
          if (lastAsgnId != asgnId || lastQuGrp != quGrp || lastQuRef != quRef || lastUid != uid) {
            if (currentData != null) {
              currentData[ItemStatisticsUtil.GRADE] = (float)(currentTotal/currentCount);
              retList.add(currentData);
            }
            currentData = x;
            lastAsgnId = asgnId;
            lastQuGrp = quGrp;
            lastQuRef = quRef;
            lastUid = uid;
            currentTotal = currentData[ItemStatisticsUtil.GRADE] == null ? 0 : (Float)currentData[ItemStatisticsUtil.GRADE];
            currentCount = 1;
          } else {
            currentData = x;
            currentTotal += currentData[ItemStatisticsUtil.GRADE] == null ? 0 : (Float)currentData[ItemStatisticsUtil.GRADE];
            currentCount++;
          }
        }
        if (currentData != null) {
          currentData[ItemStatisticsUtil.GRADE] = (float)(currentTotal/currentCount);
          retList.add(currentData);
          currentData = null;
          currentTotal = 0;
          currentCount = 0;
        }
        break;
      case 4:
      case 5:
      case 6:
        // these cases are already prepared to do item statistics indices
        retList = data;
        break;
      default:
        // keep only the first row of each user at each question
        lastAsgnId = -1;
        lastQuGrp = -1;
        lastQuRef = -1;
        retList = new ArrayList<Object[]>();
        for (Object[] x : data) {
          long uid = ((Integer) x[ItemStatisticsUtil.USER_ID]).longValue();
          long asgnId = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
          int quGrp = (Integer) x[ItemStatisticsUtil.QU_GROUP];
          int quRef = (Integer) x[ItemStatisticsUtil.QU_REF];
          if (lastAsgnId != asgnId || lastQuGrp != quGrp || lastQuRef != quRef || lastUid != uid) {
            lastAsgnId = asgnId;
            lastQuGrp = quGrp;
            lastQuRef = quRef;
            lastUid = uid;
            retList.add(x);
          }
        }
    }
    return retList;
  }

  // Computes the median score of the run of rows belonging to the given assignment
  private static double getMedian(long asgnId, List<Object[]> data) {
    List<Double> scores = new LinkedList<Double>();
    boolean insideRun = false;
    for (Object[] x : data) {
      long id = ((Integer) x[ItemStatisticsUtil.ASGN_ID]).longValue();
      if (id == asgnId) {
        // then within this run of the outer routine the asgn
        // ids match. So we're "on" and should start collecting data then
        // we mark insideRun so that we know if it doesn't match we're done
        // and hence totally thru with the asgnId we care about :)
        insideRun = true;
        scores.add(Double.valueOf(x[ItemStatisticsUtil.TR_SCORE] == null ? 0 : (Float)x[ItemStatisticsUtil.TR_SCORE]));
      } else if (insideRun){
        // they don't match up but we know we're past the
        // matching asgnId data = done! YAY!!
        break;
      }
    }
    // and now i can compute the median for realz!
    Collections.sort(scores);
    int size = scores.size();
    if (size%2==0) {
      if(size > 0) {
        // protect against an empty list
        int k = size/2;
        // with 6 items k = 3, so the middle pair is at 2 and 3
        double hi = scores.get(k);
        double lo = scores.get(k-1);
        return (hi+lo)/2.0;
      } else {
        return 0.0;
      }
    } else {
      // So in the event we have 5 items we need to go from 0 to 4
      // with odd numbers it's guaranteed they'll have a center
      return scores.get((size-1)/2);
    }
  }
}
